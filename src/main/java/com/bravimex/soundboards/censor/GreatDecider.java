/*
 * Turns an incoming link into a start parameter for the web app: it saves the parameter as
 * wac_ext_parm in the "prefs" preferences, then opens WebAppCoreActivity and closes itself.
 */
package com.bravimex.soundboards.censor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class GreatDecider extends Activity
{
	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState)		 
	{
		super.onCreate(savedInstanceState);
		
		Uri sourceURI = getIntent().getData();
		String extParm = "0";
		
		if (sourceURI != null) 
		{
			List<String> params = sourceURI.getPathSegments();

			// The web app location is reduced to a bare name by dropping "/webapps/" and then
			// every slash, so "/webapps/foo/" becomes "foo".
			String webAppURL = (getString(R.string.web_app_location));
			webAppURL = webAppURL.replace("/webapps/", "");
			webAppURL = webAppURL.replace("/", "");

			// The last path segment wins unless it equals that name; a link with no path falls
			// back to its host; otherwise the value stays "0".
			if(params.size() > 0)
			{
                if(!webAppURL.contentEquals(params.get(params.size() - 1)))
				    extParm = params.get(params.size() - 1);
			}else{
				String host = sourceURI.getHost();

				if(host != null && host.length() > 0)
                    extParm = host;
			}

			// "launch" in any letter case also means the default "0".
			if(extParm.toLowerCase().contentEquals("launch")) extParm = "0";
		}
		
		SharedPreferences app_preferences = getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		
		editor.putString("wac_ext_parm", extParm);
		editor.commit();
		
		Intent intent = new Intent(this, WebAppCoreActivity.class);
		startActivity(intent);
		finish();
	}
}
