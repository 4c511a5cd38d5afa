/*
 * Works out where this app's store pages live and asks a remote server for an update and for ad
 * unit ids. The constructor reads app identifiers from string resources, picks rate, share and
 * featured-link URLs by platform code, then starts three background requests. The update task sets
 * updateLocation and updateAvailable, which presentUpdate and updateReady read later; the two ad
 * tasks write ids into the "prefs" shared preferences. Until the update task's result arrives,
 * callers see no update.
 */
package com.bravimex.soundboards.censor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ApeAppsPromotion 
{
	/**
	 * Kept so the background tasks can reach shared preferences after the constructor has
	 * returned.
	 */
	private Context context;
	
	private String applicationID;
	private String applicationName;
	private String applicationVersion;
	private String packageName;
	private String platform;	
	
	private String rateURL;
	private String shareURL;	
	private String featuredPrefix;
	
	private int gPlayCode = 0;
	
	private String updateLocation;
	/**
	 * Stays false until a check returns a usable location; presentUpdate chooses its dialog from
	 * it.
	 */
	private boolean updateAvailable = false;
	
	public ApeAppsPromotion(Context ctx) 
	{
		context = ctx;
		
		applicationName = context.getString(R.string.app_name);
		applicationID = context.getString(R.string.ape_market_id);
		applicationVersion = context.getString(R.string.app_version);
		packageName = context.getString(R.string.android_market_package);
		platform = context.getString(R.string.current_platform);
		
		// An ape_market_id of "0" stops setup here: the URL fields stay null, gPlayCode stays 0
		// and no background request is sent.
		if(applicationID.contentEquals("0"))
			return;

		if(hasGooglePlayMarket()) gPlayCode = 1;

		if (platform.contentEquals("2") && gPlayCode == 0) {
			platform = "1";
		}
		
		if(platform.contentEquals("1"))
		{
			rateURL = "http://store.vendor.example/app.php?app="+applicationID;
			shareURL = "http://store.vendor.example/app.php?app="+applicationID;
			featuredPrefix = "http://store.vendor.example/app.php?app=";
		}
		
		// Each platform sets rateURL as a deep link, shareURL as a web page and featuredPrefix as
		// the start of a link of the rate form; a code matching none of 1, 2, 3 or 7 leaves all
		// three null.
		if(platform.contentEquals("2"))
		{
			rateURL = "market://details?id="+packageName;
			shareURL = "http://play.google.com/store/apps/details?id="+packageName;
			featuredPrefix = "market://details?id=";
		}
		
		if(platform.contentEquals("3"))
		{
			rateURL = "amzn://apps/android?p="+packageName;
			shareURL = "http://www.amazon.com/gp/mas/dl/android?p="+packageName;
			featuredPrefix = "amzn://apps/android?p=";
		}
		
		if(platform.contentEquals("7"))
		{
			rateURL = "sam://details?id="+packageName;
			shareURL = "http://slideme.org/app/"+packageName;
			featuredPrefix = "sam://details?id=";
		}
		
		//check for update		
		new checkForUpdate().execute();
		
		//update admob id
		new updateAdmobId().execute();
		
		//update amazon
		new updateAmazon().execute();
	}
	
	public String getPlatform()
	{
		return platform;
	}
	
	public String getRateURL()
	{
		return rateURL;
	}
	
	public String getShareURL()
	{
		return shareURL;
	}
	
	public String getFeaturePrefix()
	{
		return featuredPrefix;
	}
	
	/**
	 * Opens rateURL in whichever app handles its scheme; startActivity throws
	 * ActivityNotFoundException if no app can.
	 */
	public void launchRateUri(Context ctx)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(rateURL));

		ctx.startActivity(intent);
	}
	
	/**
	 * Picks one of two dialogs from the current updateAvailable flag; only the Download button
	 * acts, opening updateLocation as a URI, while the other buttons and cancel just dismiss.
	 */
	public void presentUpdate(final Context ctx)
	{
		if (updateAvailable == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Software Up to Date");
				builder.setCancelable(true);
				
				builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int id) {
								//nothing
							}
						});
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						//nothing
					}
				});
				
				builder.setMessage("You are already using the latest version of "+applicationName+".");
				AlertDialog alert = builder.create();
				
				alert.show();
		}
		else 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Update Available");
				builder.setCancelable(true);
				
				builder.setPositiveButton("Download",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateLocation));
								ctx.startActivity(goToMarket);
							}
						});
				
				builder.setNegativeButton("No Thanks",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//nothing
							}
						});
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						//nothing
					}
				});
				
				builder.setMessage("There is an update available for "+applicationName+".  You should update to the latest version for new features and security fixes.  Download the update now?");
				AlertDialog alert = builder.create();
				
				alert.show();
		}
	}

    /**
     * Reports true when any handler of a market search link has a package name containing the
     * checked package string; an empty handler list gives false.
     */
    public boolean hasGooglePlayMarket() 
    {
        List<ResolveInfo> marketHandlers=getMarketHandlers();

        boolean foundIt=false;

        for (ResolveInfo ri : marketHandlers) 
        {
            if (ri.activityInfo.packageName.indexOf("com.android.vending")!=-1) 
            {
                foundIt=true;
                break;
            }
        }

        return(foundIt);
    }

    public List<ResolveInfo> getMarketHandlers() 
    {
        Intent intent=new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        // The query text only forms a valid market URI; what matters is which activities can open
        // the scheme.
        intent.setData(Uri.parse("market://search?q=foo"));

        return(context.getPackageManager() .queryIntentActivities(intent, 0));
    }
    
    /**
     * Sends the update query on a background thread and hands the first response line to
     * onPostExecute on the main thread.
     */
    private class checkForUpdate extends AsyncTask<String, Void, String>
    {
		@Override
		protected String doInBackground(String... params) 
		{
			// Stays "fail" when any exception occurs, since the catch swallows it; readLine
			// returns null for an empty response.
			String inputLine = "fail";
			try 
			{
				URL myURL = new URL("https://store.vendor.example/app_resources/new_check_for_updates.php?a="+applicationID+"&v="+applicationVersion+"&p="+platform);
				URLConnection myURLConnection = myURL.openConnection();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(myURLConnection.getInputStream()));
				inputLine = in.readLine();
				in.close();
				
			} catch (Exception e) {}
			
			return inputLine;
		}

		protected void onPostExecute(String feedback) 
		{			
			if(feedback!=null)
			{
				// A null, "fail", "current" or blank reply means no update; anything else is taken
				// as the download location.
				if(!feedback.contentEquals("fail") && !feedback.contentEquals("current") && feedback.trim().length()>= 1)
				{
					updateLocation = feedback;
					updateAvailable = true;
				}
			}	
			
		}
    }
     
    /**
     * Same request pattern as checkForUpdate but with u=1; a usable reply is stored under
     * market_admob_id.
     */
    private class updateAdmobId extends AsyncTask<String, Void, String>
    {
		@Override
		protected String doInBackground(String... params) 
		{
			String inputLine = "fail";
			 
			try 
			{
				URL myURL = new URL("https://store.vendor.example/app_resources/get_ad_unit.php?app="+applicationID+"&u=1");
				URLConnection myURLConnection = myURL.openConnection();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(myURLConnection.getInputStream()));
				inputLine = in.readLine();
				in.close();
				
			} catch (Exception e) {}
			
			return inputLine;
		}

		protected void onPostExecute(String feedback) 
		{			
			if(feedback!=null)
			{
				// Failure, "n/a" or a blank reply leaves any previously stored id untouched.
				if(!feedback.contentEquals("fail") && !feedback.contentEquals("n/a") && feedback.trim().length()>= 1)
				{
					SharedPreferences app_preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();

					editor.putString("market_admob_id", feedback);
					// commit writes synchronously on the main thread and returns whether it
					// succeeded; that result is not checked.
					editor.commit();
				}
			}	
			
		}
    }
    
    /**
     * Same as updateAdmobId except that it sends u=2 and stores under market_amazon_id.
     */
    private class updateAmazon extends AsyncTask<String, Void, String>
    {
		@Override
		protected String doInBackground(String... params) 
		{
			String inputLine = "fail";

			try 
			{
				URL myURL = new URL("https://store.vendor.example/app_resources/get_ad_unit.php?app="+applicationID+"&u=2");
				URLConnection myURLConnection = myURL.openConnection();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(myURLConnection.getInputStream()));
				inputLine = in.readLine();
				in.close();
				
			} catch (Exception e) {}
			
			return inputLine;
		}

		protected void onPostExecute(String feedback) 
		{			
			if(feedback!=null)
			{
				if(!feedback.contentEquals("fail") && !feedback.contentEquals("n/a") && feedback.trim().length()>= 1)
				{
					SharedPreferences app_preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();

					editor.putString("market_amazon_id", feedback);
					editor.commit();
				}
			}	
			
		}
    }
    
    /**
     * Returns false until the update check finishes with a location, so an early call can miss an
     * available update.
     */
    public boolean updateReady()
    {
    	return updateAvailable;
    }
    
}
