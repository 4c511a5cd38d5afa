package com.bravimex.soundboards.censor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes scores and achievements either to Google Play Games, when platform "2" is signed in, or
 * to the high scores server and local preferences otherwise. The server-side leaderboard and
 * trophy id mappings are cached in the "aa_scores" preferences.
 */
public class ApeAppsHighScores implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	private String gameId = "0";
	private String username;
	private SharedPreferences appPreferences;
	private Activity activity;
	
	/**
	 * These hold a score submitted before a username existed. They are only consumed by
	 * changeUsername's Save handler.
	 */
	private boolean submitScoreAfterName = false;
	private String pendingMode = "0";
	private String pendingScore = "0";
	
	/**
	 * Google Play Games
	 */
	private boolean googlePlaySignedIn = false;
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * These constants are request codes for the launched 
	 * activities.
	 */
	public static final int GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS = 9003;
	public static final int GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES = 9002;
	public static final int GOOGLE_PLAY_GAMES_RESPONSE = 9001;
	
	public ApeAppsHighScores(Activity activity,String gameId)
	{
		this.activity = activity;
		this.gameId = gameId;
		
		// Determine username
		appPreferences = activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);
		// "no name" is the marker for "never chosen". submitScore treats it, or an empty name, as
		// a reason to prompt first.
		this.username = appPreferences.getString("hs_username", "no name");
		
		// See if the leaderboard reference ids need to be updated
		String lastUpdatedVersion = appPreferences.getString("hs_last_updated_version", "0");
		// References are refreshed once per app_version. A stamp that matches skips the network
		// call entirely.
		if(!lastUpdatedVersion.contentEquals(activity.getString(R.string.app_version)))
			new leaderboardReferenceUpdater().execute();
		
		// Setup gPlay API if necessary...
		if(activity.getString(R.string.current_platform).contentEquals("2"))
			if(!activity.getString(R.string.gplay_game_id).contentEquals("0"))
			{
				// The client is built only when the platform is "2" and a gplay_game_id other than
				// "0" is set. Otherwise mGoogleApiClient stays null, and only the null-checked or
				// flag-guarded paths may touch it.
				mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
			}
	}

	/**
	 * Returns an instance of the google client api
	 * @return
	 */
	public GoogleApiClient getGoogleClient(){
		return mGoogleApiClient;
	}
	
	/**
	 * Returns the username
	 * @return username
	 */
	public String getUsername(){
		return this.username;
	}
	
	/**
	 * Starts the Google API if necessary...
	 */
	public void onStart(){
		
		// Start google client if Google as Native OS
		if(activity.getString(R.string.current_platform).contentEquals("2"))
			if(!activity.getString(R.string.gplay_game_id).contentEquals("0"))
				mGoogleApiClient.connect();
	}
	
	/**
	 * Stops the Google API if necessary...
	 */
	public void onStop(){
		
	    // Disconnect only if a connection is open
		if(mGoogleApiClient!=null)
			if(mGoogleApiClient.isConnected())
				mGoogleApiClient.disconnect();
	}
	
	/**
	 * Performs activity result functions for leaderboards/achievements
	 * @param responseCode
	 */
	public void activityResult(int responseCode){
		// RESULT_OK means the sign-in resolution succeeded, so connecting again is expected to
		// work. Any other code shows the sign-in error dialog.
		if (responseCode == Activity.RESULT_OK)
			// Retry
            mGoogleApiClient.connect();
        else
            // Bring up an error dialog to alert the user that sign-in
            // failed. The R.string.signin_failure should reference an error
            // string in your strings.xml file that tells the user they
            // could not be signed in, such as "Unable to sign in."
            BaseGameUtils.showActivityResultError(activity,
            		GOOGLE_PLAY_GAMES_RESPONSE,
                responseCode, R.string.signin_failure,
                R.string.signin_other_error);
	}
	
	/**
	 * Changes the high score server username for this person
	 */
	public void changeUsername(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Set Username");
        builder.setMessage("Choose a username for the High Scores server.");
        
        // Set up the input
    	final EditText input = new EditText(activity);
    	
    	// Default username
		if(username.length()>0)
			if(!username.contentEquals("no name"))
				input.setText(username);
			
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("username");
        builder.setView(input);

        // Save the entered username
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() { 
        		public void onClick(DialogInterface dialog, int whichButton) {
        		// New username argh!
        		String newUsername = input.getText().toString().trim();
        		if(newUsername.length()!=0)
        		{
        			// Save new username
        			username = newUsername;
        			SharedPreferences.Editor editor = appPreferences.edit();
        		    editor.putString("hs_username", newUsername);
        		    editor.commit();
        			
        			// Close it out
        			dialog.dismiss();
	        		// The pending score is sent only after a non-blank name was saved. Blank or
	        		// whitespace-only input saves nothing and submits nothing.
	        		if(submitScoreAfterName)
	        			submitScore(pendingMode,pendingScore);
	        		submitScoreAfterName = false;
	        	}
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.cancel();
        	}
        });
        builder.show();
	}
	
	/**
	 * Launch the leaderboards activity
	 * @param mode
	 */
	public void viewHighScores(String mode){
		// Native OS via Android
		if(activity.getString(R.string.current_platform).contentEquals("2"))
		{
			// googlePlaySignedIn is set only by the connection callbacks. Until onConnected fires,
			// every call here falls back to the high scores server.
			if(googlePlaySignedIn)
			{
				Log.d("ApeAppsHighScores", "Launching Google Play High Scores...");
				
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getLeaderboardReference(mode)),
		            	   GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES);
			}else
				new scoresFetcher().execute(new ListView(activity),mode,"1");
		}
		else
			new scoresFetcher().execute(new ListView(activity),mode,"1");
	}
	
	/**
	 * Launch the achievements activity
	 */
	public void viewAchievements(){
		// Native OS via Android
		if(activity.getString(R.string.current_platform).contentEquals("2"))
		{
			if(googlePlaySignedIn)
			{				
				Log.d("ApeAppsHighScores", "Launching Google Play Achievements...");
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
					       GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS);
			}else
				new showNativeAchievements().execute();
		}
		else
			new showNativeAchievements().execute();
	}
	
	/**
	 * Submit an achievement to Google Play or Native Android Implementation
	 * @param achievementId
	 * @param numSteps
	 */
	public void submitAchievement(String achievementId,int numSteps){
		// Native OS via Android
		if(activity.getString(R.string.current_platform).contentEquals("2"))
		{
			if(googlePlaySignedIn)
			{		
				Log.d("ApeAppsHighScores", "Submitting achievement to Google Play...");
				// A positive numSteps advances an incremental achievement, and zero or less
				// unlocks it outright. The native fallback ignores numSteps and unlocks at once.
				if(numSteps>0)
					Games.Achievements.increment(mGoogleApiClient, getAchievementReference(achievementId), numSteps);
				else
					Games.Achievements.unlock(mGoogleApiClient, getAchievementReference(achievementId));
			}else
				unlockNativeAchievement(achievementId);
		}
		else
			unlockNativeAchievement(achievementId);
	}
	
	public void submitScore(String mode,String score){
		// Native OS via Android
		if(activity.getString(R.string.current_platform).contentEquals("2"))
		{
			if(googlePlaySignedIn)
			{
				Log.d("ApeAppsHighScores", "Submitting score to Google Play...");
				
				// The score must be a plain decimal string here. Long.parseLong throws
				// NumberFormatException on anything else, and the server path below sends the text
				// as is.
				Games.Leaderboards.submitScore(mGoogleApiClient, getLeaderboardReference(mode), Long.parseLong(score));
			}else
			{
				// Check username
				if(username.length()==0 || username.contentEquals("no name"))
				{
					// The score is parked until a name is chosen. changeUsername's Save handler
					// submits it and clears the flag.
					submitScoreAfterName = true;
					this.pendingMode = mode;
					this.pendingScore = score;
					changeUsername();
				}else
					new scoreSubmitter().execute(new String[] {mode,score});
			}
		}
		else
		{
			// Check username
			if(username.length()==0 || username.contentEquals("no name"))
			{
				submitScoreAfterName = true;
				this.pendingMode = mode;
				this.pendingScore = score;
				changeUsername();
			}else
				new scoreSubmitter().execute(new String[] {mode,score});
		}
	}
	
	/**
	 * Identifies the correct reference string to use depending on which platform was used
	 * @param mode
	 * @return
	 */
	private String getLeaderboardReference(String mode){
		String returnMode = mode;
		
		// Determine correct reference string
		if(activity.getString(R.string.current_platform).contentEquals("2"))
			if(googlePlaySignedIn)
				returnMode = appPreferences.getString("hs_leaderboard_"+mode+"_gplay", "no name");
			
		return returnMode;
	}
	
	/**
	 * Identifies the correct reference string to use depending on which platform was used
	 * @param id
	 * @return
	 */
	private String getAchievementReference(String id){
		String reference = id;
		
		// Determine correct reference string
		if(activity.getString(R.string.current_platform).contentEquals("2"))
			if(googlePlaySignedIn)
				reference = appPreferences.getString("hs_trophy_"+id+"_gplay", "no name");
			
		return reference;
	}
	
	/**
	 * Fetches and sets a text view to the current top score for today
	 * @param readout
	 * @param mode
	 */
	public void dailyTopScoreDisplay(TextView readout,String mode){
		new fetchDailyTopScore().execute(mode,readout);
	}
	
	/**
	 * Fetches and sets a text view to the current number of global levels played
	 * @param readout
	 */
	public void gamesPlayedDisplay(TextView readout){
		new fetchGamesPlayed().execute(readout);
	}
	
	/**
	 * Fetches and displays the newsfeed on a text view that scrolls
	 * @param readout
	 */
	public void fetchNewsFeed(TextView readout){
		new newsFeedFetcher().execute(readout);
	}
	
	/**
	 * Fetches today's top score from the high scores server
	 */
	private class fetchDailyTopScore extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;
		
		@Override
    	protected String doInBackground(Object ... data) {
	    	// The argument order is mode first, then the TextView, matching dailyTopScoreDisplay.
	    	readoutTextView = (TextView) data[1];
	    	// This text is returned unchanged when the request throws, because the exception is
	    	// swallowed. The prefix is still added in onPostExecute.
	    	String s="You wish you had the top score...";
			
	    	try{
	    		HttpClient httpclient = new DefaultHttpClient();
	    		HttpPost httppost = new HttpPost("http://www.scoreboard.example/highscores/app_resource.php?f=2");
	    		
	    		// Setup variables
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    			nameValuePairs.add(new BasicNameValuePair("g", gameId));
	    			nameValuePairs.add(new BasicNameValuePair("m", (String)data[0]));
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    		
				ResponseHandler<String> responseHandler=new BasicResponseHandler();
				s=httpclient.execute(httppost, responseHandler);
				
    	    } catch (Exception e) {
				
    	    }
    		return s;
	    }
		
		@Override
		protected void onPostExecute(String result) {			
			// activity is only null if the constructor was given null. The check also covers a
			// task whose TextView argument was null.
			if(!(activity==null) && !(readoutTextView==null))
				readoutTextView.setText("Today's Top Score: "+result.replace("###", " - "));
		}
	}
	
	/**
	 * Fetches games played from the high scores server
	 */
	private class fetchGamesPlayed extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;
		
		@Override
    	protected String doInBackground(Object ... data) {
	    	readoutTextView = (TextView) data[0];
	    	String s="Find us on Twitter @samplestudio";
			
	    	try{
	    		HttpClient httpclient = new DefaultHttpClient();
	    		HttpPost httppost = new HttpPost("http://www.scoreboard.example/highscores/app_resource.php?f=3");
	    		
	    		// Setup variables
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    			nameValuePairs.add(new BasicNameValuePair("g", gameId));
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    		
				ResponseHandler<String> responseHandler=new BasicResponseHandler();
				s=httpclient.execute(httppost, responseHandler);
				
    	    } catch (Exception e) {
				
    	    }
    		return s;
	    }
		
		@Override
		protected void onPostExecute(String result) {			
			if(!(activity==null) && !(readoutTextView==null))
				readoutTextView.setText("Global Levels Played: "+result);
		}
	}
	
	/**
	 * Updates the local database of leaderboard/trophy id references
	 */
	private class leaderboardReferenceUpdater extends AsyncTask<Object, Void, String> {
	    @Override
    	protected String doInBackground(Object ... data) {		
	    	String s="fail";
	    	try{
	    		// Setup shared preferences
				SharedPreferences.Editor editor = appPreferences.edit();
	    		
				// Get the callback string
	    		HttpClient httpclient = new DefaultHttpClient();
	    		// Leaderboards (f=8) and trophies (f=7) are fetched in turn, and nothing is
	    		// committed until both parse. Any exception skips commit, so the uncommitted edits
	    		// are dropped and the old references stay whole.
	    		HttpPost httppost = new HttpPost("http://scoreboard.example/highscores/app_resource.php?f=8&g="+gameId);
	    		ResponseHandler<String> responseHandler=new BasicResponseHandler();
	    		String response=httpclient.execute(httppost, responseHandler);
	    		
	    		// Parse the leaderboards
	    		JSONArray ja = new JSONArray(response);
	    		int len = ja.length();
	    		
	    		for (int i=0; i<len; i++){
	    			JSONObject jo = ja.getJSONObject(i);
		    		String gameMode = jo.getString("gamemode");
		    		String gPlayMode = jo.getString("gplay_id");
		    		String amazonMode = jo.getString("amazon_id");
		    		String modeIcon = jo.getString("modeicon");
		    		String modeName = jo.getString("modename");
		    		
		    		// Save it
		    		editor.putString("hs_leaderboard_"+gameMode+"_gplay", gPlayMode);
		    		editor.putString("hs_leaderboard_"+gameMode+"_amazon", amazonMode);
		    		editor.putString("hs_leaderboard_"+gameMode+"_icon", modeIcon);
		    		editor.putString("hs_leaderboard_"+gameMode+"_name", modeName);
	    		}
	    		
				HttpClient httpclient2 = new DefaultHttpClient();
	    		HttpPost httppost2 = new HttpPost("http://scoreboard.example/highscores/app_resource.php?f=7&g="+gameId);
	    		ResponseHandler<String> responseHandler2=new BasicResponseHandler();
	    		String response2=httpclient2.execute(httppost2, responseHandler2);
	    		
	    		ja = new JSONArray(response2);
	    		len = ja.length();
	    		
	    		for (int i=0; i<len; i++){
	    			JSONObject jo = ja.getJSONObject(i);
		    		String trophyId = jo.getString("trophyid");
		    		String gPlayTrophy = jo.getString("gplay_id");
		    		String amazonTrophy = jo.getString("amazon_id");
		    		String icon = jo.getString("trophyicon");
		    		String description = jo.getString("description");
		    		String name = jo.getString("trophyname");
		    		
		    		// Save it
		    		editor.putString("hs_trophy_"+trophyId+"_gplay", gPlayTrophy);
		    		editor.putString("hs_trophy_"+trophyId+"_amazon", amazonTrophy);
		    		editor.putString("hs_trophy_"+trophyId+"_icon", icon);
		    		editor.putString("hs_trophy_"+trophyId+"_name", name);
		    		editor.putString("hs_trophy_"+trophyId+"_description", description);
	    		}
	    		
	    		// The version stamp goes into the same commit as the references, so it is only
	    		// written when both lists were saved. That stops the re-fetch until app_version
	    		// changes.
	    		editor.putString("hs_last_updated_version", activity.getString(R.string.app_version));
	    		
	    		// Save the updates
	    		editor.commit();
	    		s="pass";
				
    	    } catch (Exception e) {
    	    	if(e.getMessage()!=null)
    	    		Log.e("ApeAppsHighScores",e.getMessage());
    	    }
    		return s;
	    }
		
		@Override
		protected void onPostExecute(String result) {			
			if(result.contentEquals("pass"))
				Log.d("ApeAppsHighScores","Leaderboard and Achievement Reference Updated Successfully.");
			else
			{
				// Save failed state to ensure reference is updated next launch
				SharedPreferences.Editor editor = appPreferences.edit();
	    		// Resetting to "0" makes the constructor's version check fail again, so the update
	    		// is retried on the next launch.
	    		editor.putString("hs_last_updated_version", "0");
	    		editor.commit();
	    			
				Log.e("ApeAppsHighScores","Leaderboard and Achievement Reference Update Failed!");
			}
		}
	}    
	
	/**
	 * Fetches latest feed from the high scores server to display
	 * on the news feed area
	 */
	private class newsFeedFetcher extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;
		
		@Override
    	protected String doInBackground(Object ... data) {
	    	String s="";
	    	readoutTextView = (TextView)data[0];
	    	
	    	try{
	    		URL newsFeedUrl = new URL("http://www.scoreboard.example/highscores/newsfeed.txt");
                URLConnection conn = newsFeedUrl.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the feed is read. An empty file makes readLine return
                // null, which gets the welcome text.
                s = in.readLine();
                in.close();
                // An empty feed gets the generic welcome text
                if(s==null)
                	s="Welcome to "+activity.getString(R.string.app_name)+"!  Aim for the top and try to get a high score!";
				
    	    } catch (Exception e) {
    	    	// Something went wrong, fall back to a generic welcome text
    	    	s="Welcome to "+activity.getString(R.string.app_name)+"!  Aim for the top and try to get a high score!";
    	    }
    		return s;
	    }
		
		@Override
		protected void onPostExecute(final String result) {
			String readout = result;
			
			// Determine how the text will be formatted
			if(result.contains("###"))
				readout = result.split("###")[0];
			
			// Now set the text:
			if(!(activity==null) && !(readoutTextView==null)){
				readoutTextView.setText(readout);
			    readoutTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
			    // A limit of -1 repeats the marquee forever. The marquee only animates while the
			    // view is selected, hence setSelected(true).
			    readoutTextView.setMarqueeRepeatLimit(-1);
			    readoutTextView.setMaxLines(1);
			    readoutTextView.setFocusableInTouchMode(true);
			    readoutTextView.setHorizontallyScrolling(true);
			    readoutTextView.setSingleLine(true); 
			    readoutTextView.setSelected(true); 
			    
			    // Handle opening a URL if necessary
			    if(result.contains("###")){
			    	readoutTextView.setOnClickListener(new View.OnClickListener()
					{
			    		public void onClick(View v)
					    {
			    			String url = result.split("###")[1];
			    			Intent i = new Intent(Intent.ACTION_VIEW);
					        i.setData(Uri.parse(url));
					        activity.startActivity(i);
					    }
			    	});
			    }

			}
		}
	}
	
	/**
	 * Submits a score to the high scores server and confirms completion
	 * by feedback and alert dialog - with the option to share
	 */
	private class scoreSubmitter extends AsyncTask<String, Void, String> {
		private boolean failed = false;
		
		@Override
		protected String doInBackground(String... params) {
			Log.d("ApeAppsHighScores", "Submitting score to Sample Studio...");
			
			// Save score
			pendingScore = params[1];
			
			// Post results and get back result
	    	String s="Error submitting high score :-(";
	    	
	    	try{
	    		HttpClient httpclient = new DefaultHttpClient();
	    		HttpPost httppost = new HttpPost("http://www.scoreboard.example/highscores/app_resource.php?f=6");
	    		// Populate fields
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    			nameValuePairs.add(new BasicNameValuePair("g", gameId));
	    			nameValuePairs.add(new BasicNameValuePair("m", params[0]));
	    			nameValuePairs.add(new BasicNameValuePair("s", params[1]));
	    			nameValuePairs.add(new BasicNameValuePair("n", username));
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    		
				ResponseHandler<String> responseHandler=new BasicResponseHandler();
				s=httpclient.execute(httppost, responseHandler);
    	    } catch (Exception e) {
	    		// failed is set only by an exception. In that case result is still the default
	    		// error text, which is what the toast shows.
	    		failed = true;
    	    }
    		return s;
	    	
		}
		
		@Override
		protected void onPostExecute(final String result) {
			// Show the error, or ask if the user wants to share the server's response with their score
			if(!(activity==null) && failed)
				Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
			else if(!(activity==null))
			{
				// Popup alert with high score
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("High Score");
                builder.setMessage("Your score of "+pendingScore+" has just been recorded for this level!  Do you want to share your score with your friends?");

                builder.setPositiveButton("Yep", new DialogInterface.OnClickListener() { 
                        public void onClick(DialogInterface dialog, int whichButton) {
                    		Intent share = new Intent(Intent.ACTION_SEND);
			        		share.setType("text/plain");
			        		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			        		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)+" High Score");
			        		// On success the server's reply text, not the bare score, is what gets
			        		// shared.
			        		share.putExtra(Intent.EXTRA_TEXT, result);
			        		activity.startActivity(Intent.createChooser(share, "Share Score"));
                    	}
                });
                builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		dialog.cancel();
                	}
                });
                builder.show();
			}
		}
	}  
	
	/**
	 * Fetches a list of high scores from the high scores server
	 * and displays them in a list view in an alert dialog
	 */
	private class scoresFetcher extends AsyncTask<Object, Void, String> {
		private ListView lvScoresList; 
		
		@Override
    	protected String doInBackground(Object ... data) {
	    	lvScoresList = (ListView) data[0];
	    	String s="fail";
			
	    	try{
	    		HttpClient httpclient = new DefaultHttpClient();
	    		HttpPost httppost = new HttpPost("http://www.scoreboard.example/highscores/app_resource.php?f=5");
	    		
	    		// Setup variables
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    			nameValuePairs.add(new BasicNameValuePair("g", gameId));
	    			nameValuePairs.add(new BasicNameValuePair("m", (String)data[1]));
	    			// viewHighScores always passes "1" for this field.
	    			nameValuePairs.add(new BasicNameValuePair("i", (String)data[2]));
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    		
				ResponseHandler<String> responseHandler=new BasicResponseHandler();
				s=httpclient.execute(httppost, responseHandler);
				
    	    } catch (Exception e) {
				
    	    }
    		return s;
	    }
		
		@Override
		protected void onPostExecute(String result) {			
			// A reply of exactly "fail" is indistinguishable from a failed request, and no dialog
			// is shown for either.
			if((!(activity==null) && !(lvScoresList==null)) && !result.contentEquals("fail"))
			{
				// Rows are separated by "&". The adapter then turns each ":" into ": ", so a row
				// "A:500" shows as "A: 500".
				String[] scoreslist = result.split("&");
				
				ArrayList<String> theListing = new ArrayList<String>();
				
				for(String score:scoreslist)
						theListing.add(score);
				
				// Add the list to a list display
				lvScoresList.setAdapter(new ScoresAdapter(theListing,activity));
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setTitle("High Scores");
		        builder.setView(lvScoresList);
		        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
		        	}
		        });
		        
		        builder.show();
			}
		}
	}
	
	/**
	 * Allows display of a custom list from an array list
	 */
	public class ScoresAdapter extends BaseAdapter {
	    private ArrayList<String> data;
	    Context c;

	    ScoresAdapter(ArrayList<String> data,Context c) {
	        this.data = data;
	        this.c = c;
	    }
	    
	    public int getCount() {
	        return data.size();
	    }
	    
	    public Object getItem(int position) {
	        return data.get(position);    
        }

	    public long getItemId(int position) {
	        return position;
	    }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Only TextViews are ever returned here, so a recycled convertView can be cast and
            // reused.
            TextView v = (TextView) convertView;
            if (v == null) {
                v = new TextView(activity);
            }

            // Each ":" gains a trailing space, including any inside a name or description.
            v.setText(data.get(position).replace(":", ": "));
            return v;
        }
	}
	
	/**
	 * Fetches a list of achievements from the high scores server
	 * and displays them in a list view in an alert dialog
	 */
	private class showNativeAchievements extends AsyncTask<Object, Void, ArrayList<String>> {		
		@Override
    	protected ArrayList<String> doInBackground(Object ... data) {
	    	String s="";
	    	try{
    		HttpClient httpclient2 = new DefaultHttpClient();
    		HttpPost httppost2 = new HttpPost("http://scoreboard.example/highscores/app_resource.php?f=7&g="+gameId);
    		ResponseHandler<String> responseHandler2=new BasicResponseHandler();
    		String response2=httpclient2.execute(httppost2, responseHandler2);
    		
    		JSONArray ja = new JSONArray(response2);
    		int len = ja.length();
    		
    		ArrayList<String> list = new ArrayList<String>();
    		
    		for (int i=0; i<len; i++){
    			// Build up custom list
    			JSONObject jo = ja.getJSONObject(i);
	    		String trophyId = jo.getString("trophyid");
	    		String description = jo.getString("description");
	    		String name = jo.getString("trophyname");

	    		// Determine unlocked status
	    		boolean unlocked = appPreferences.getBoolean("hs_achievement_"+trophyId+"unlocked", false);
	    		String locked = "";
	    		String unlockedDate = "";
	    		if(!unlocked)
	    			locked = "LOCKED: ";
	    		if(unlocked){
	    			// The "Unlocked" default only appears if the boolean was saved without a date.
	    			// unlockNativeAchievement always writes both together.
	    			String uld = appPreferences.getString("hs_achievement_"+trophyId+"unlocked_date", "Unlocked");
	    			unlockedDate = "\nUnlocked on "+uld;
	    		}
	    		
    			s = locked+name+"\n"+description+unlockedDate;
    			
    			list.add(s);
    		}
		
    		return list;
		 
    	    } catch (Exception e) {	
    	    	if(e.getMessage()!=null)
    	    		Log.e("ApeAppsHighScores",e.getMessage());
    	    }
    		// Any failure yields null, and onPostExecute then shows no dialog at all.
    		return null;
	    }
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {		
			// Show adapter
			if(!(result==null))
			{
				ListView lvScoresList = new ListView(activity);
				lvScoresList.setAdapter(new ScoresAdapter(result,activity));
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setTitle("Achievements");
		        builder.setView(lvScoresList);
		        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
		        	}
		        });
		        builder.show();
			}
		}
	}
	
	/**
	 * Unlocks an achievement manually if the user is not logged into the
	 * Google API 
	 * @param achievementId
	 */
	@SuppressLint("SimpleDateFormat")
	private void unlockNativeAchievement(String achievementId){
		// Check if unlocked
		boolean unlocked = appPreferences.getBoolean("hs_achievement_"+achievementId+"unlocked", false);
		
		// Update and unlock it
		if(!unlocked)
		{
			// "achievement" is shown if the trophy names have not been fetched yet.
			String achievementName = appPreferences.getString("hs_trophy_"+achievementId+"_name", "achievement");
			
			// Get the date
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			Date dt = new Date();
	    	String today = sdf.format(dt);
	    	
    		SharedPreferences.Editor editor = appPreferences.edit();
    		editor.putString("hs_achievement_"+achievementId+"unlocked_date", today);
			editor.putBoolean("hs_achievement_"+achievementId+"unlocked", true);
			editor.commit();
			
			Toast.makeText(activity, "Achievement Unlocked:\n"+achievementName, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		googlePlaySignedIn = false;
		
		Log.d("ApeAppsHighScores", "gPlay Connection Failed: "+result.toString());
		// The resolution uses GOOGLE_PLAY_GAMES_RESPONSE, the same request code activityResult
		// passes to its error dialog.
		BaseGameUtils.resolveConnectionFailure(activity, 
        		mGoogleApiClient, result, GOOGLE_PLAY_GAMES_RESPONSE, "Error!");
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		googlePlaySignedIn = true;
		
		Log.d("ApeAppsHighScores", "Signed in to Google Play.");
	}
	@Override
	public void onConnectionSuspended(int cause) 
	{
		Log.d("ApeAppsHighScores", "gPlay Connection Suspended: "+cause);
		
		googlePlaySignedIn = false;
		// The flag is cleared before reconnecting, so calls made while reconnecting use the server
		// path until onConnected sets it again.
		mGoogleApiClient.connect();
	}

}
