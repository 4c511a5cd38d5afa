/*
 * Shows the about screen: tapping the support row opens an email chooser, and the edition label is
 * set from the current_platform string resource.
 */
package com.bravimex.soundboards.censor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class About extends Activity 
{ 
	
    /** Called when the activity is first created. */ 
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.about_layout); 
        
		// The whole contact row, not just its text, is clickable and hands off to sendEmail.
		LinearLayout sendMail = (LinearLayout) findViewById(R.id.about_ll_contact_support);
		sendMail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});     
        
		TextView tvEdition = (TextView) findViewById(R.id.about_tv_edition);
		
		// The three checks are independent; for any code other than 2, 3 or 7 the label keeps
		// whatever text the layout gives it.
		if(getString(R.string.current_platform).contentEquals("2"))
			tvEdition.setText("Google Play Edition");
		
		if(getString(R.string.current_platform).contentEquals("3"))
			tvEdition.setText("Amazon Appstore Edition");
		
		if(getString(R.string.current_platform).contentEquals("7"))
			tvEdition.setText("SlideME Edition");
    } 
	
	protected void sendEmail() 
	{
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the app name
		// becomes the subject line.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "support@vendor.example", null));
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}    
}
