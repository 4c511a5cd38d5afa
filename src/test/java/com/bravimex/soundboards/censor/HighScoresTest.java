/*
 * Tests ApeAppsHighScores as the page and the activity use it. It covers the username prompt
 * before a first score, posting, sharing and listing scores, and the three text displays with and
 * without the server. It also covers Google Play Games sign-in and screens, and achievements.
 * State lives in the aa_scores prefs, which hold the username and the references fetched from the
 * server, such as leaderboard and trophy names and hs_last_updated_version. Server answers arrive
 * off the main thread, so checks go through dialogTitled and waitFor.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import example.servers.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HighScoresTest extends AppHarness
{
	/**
	 * Joins each list row's text with a | after it, building the rows through the adapter so no
	 * layout pass is needed.
	 */
	static String rows(AlertDialog dialog)
	{
		ListAdapter list = ((ListView) shadowOf(dialog).getView()).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			rows.append(((TextView) list.getView(i, null, null)).getText()).append("|");
		return rows.toString();
	}

	static ApeAppsHighScores scores(WebAppCoreActivity activity)
	{
		// The activity's ApeAppsHighScores instance, read from its private aahs field.
		return ReflectionHelpers.getField(activity, "aahs");
	}

	/** Submits a score as the page does and answers the username dialog that comes first. */
	static void submitAs(WebAppCoreActivity activity, String mode, String score, String name) throws InterruptedException
	{
		// With no username stored, submitting first opens the Set Username dialog.
		bridge(activity).submitHighScore(mode, score);
		AlertDialog ask = dialogTitled("Set Username");
		((EditText) shadowOf(ask).getView()).setText(name);
		tap(ask, AlertDialog.BUTTON_POSITIVE);
	}

	/** The top score of a mode, the games played and the news line, each filled into a TextView. */
	static TextView[] displays(WebAppCoreActivity activity, String mode) throws InterruptedException
	{
		TextView[] views = {new TextView(activity), new TextView(activity), new TextView(activity)};
		scores(activity).dailyTopScoreDisplay(views[0], mode);
		scores(activity).gamesPlayedDisplay(views[1]);
		scores(activity).fetchNewsFeed(views[2]);
		// The three fills complete asynchronously, so the test waits until each view has text.
		waitFor(() -> views[0].length() > 0 && views[1].length() > 0 && views[2].length() > 0);
		return views;
	}

	@Test
	public void aScoreWaitsForAUsernameThenIsPostedSharedAndListed() throws Exception
	{
		WebAppCoreActivity activity = startApp();
		submitAs(activity, "classic", "120", "Ann");
		// The typed name is stored as hs_username in aa_scores.
		assertEquals("Ann", activity.getSharedPreferences("aa_scores", 0).getString("hs_username", null));

		AlertDialog recorded = dialogTitled("High Score");
		assertTrue(shadowOf(recorded).getMessage().toString().startsWith("Your score of 120 has just been recorded"));
		// The positive button of the recorded dialog shares the score through a chooser, with text
		// starting with the player, the score and the mode's title.
		tap(recorded, AlertDialog.BUTTON_POSITIVE);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ann scored 120 in Classic of Censor Soundboard"));

		bridge(activity).viewHighScores("classic");
		// Each row reads name: score.
		assertTrue(rows(dialogTitled("High Scores")).contains("Ann: 120|"));
	}

	@Test
	public void anEmptyUsernameIsNotSaved() throws Exception
	{
		WebAppCoreActivity activity = startApp();
		// A name of only spaces counts as empty: nothing is stored, and the Set Username dialog is
		// shown again.
		submitAs(activity, "classic", "5", "   ");

		assertFalse(activity.getSharedPreferences("aa_scores", 0).contains("hs_username"));
		assertEquals("Set Username", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theDisplaysShowTheServersFigures() throws Exception
	{
		// A stored username skips the prompt, so submitting goes straight to posting and to the
		// High Score dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("aa_scores", 0).edit().putString("hs_username", "Bo").commit();
		WebAppCoreActivity activity = startApp();
		bridge(activity).submitHighScore("speed", "900");
		dialogTitled("High Score");

		TextView[] views = displays(activity, "speed");
		TextView top = views[0], played = views[1], news = views[2];
		assertEquals("Today's Top Score: Bo - 900", top.getText().toString());
		// Only the form of the played count is checked: a positive number without a leading zero.
		assertTrue(played.getText().toString().matches("Global Levels Played: [1-9][0-9]*"));
		assertEquals("New sounds are coming soon!", news.getText().toString());
		// The server's news line is clickable and opens its link in a viewer.
		news.performClick();
		assertEquals("https://community.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withTheServerDownTheFallbacksShowAndTheReferencesAreFetchedNextStart() throws Exception
	{
		// With the server stopped, the reference fetch at start records version "0" and each
		// display falls back to built-in text. The finally restarts the server so later tests
		// still reach it.
		StandInServer.stop();
		try
		{
			WebAppCoreActivity activity = startApp();
			SharedPreferences prefs = activity.getSharedPreferences("aa_scores", 0);
			waitFor(() -> prefs.contains("hs_last_updated_version"));
			assertEquals("0", prefs.getString("hs_last_updated_version", null));

			TextView[] views = displays(activity, "classic");
			TextView top = views[0], played = views[1], news = views[2];
			assertEquals("Today's Top Score: You wish you had the top score...", top.getText().toString());
			assertEquals("Global Levels Played: Find us on Twitter @samplestudio", played.getText().toString());
			assertEquals("Welcome to Censor Soundboard!  Aim for the top and try to get a high score!", news.getText().toString());
			// The fallback news line has no click listener.
			assertFalse(news.hasOnClickListeners());

			submitAs(activity, "classic", "7", "Cy");
			waitFor(() -> "Error submitting high score :-(".equals(ShadowToast.getTextOfLatestToast()));
			// No High Score dialog follows the failed post; the latest dialog is still the
			// username prompt.
			assertEquals("Set Username", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

			StandInServer.start();
			startApp();
			// On the next start with the server back, the references are fetched again: the
			// version becomes 1.0 and the classic leaderboard gets its name.
			waitFor(() -> "1.0".equals(prefs.getString("hs_last_updated_version", null)));
			assertEquals("Classic", prefs.getString("hs_leaderboard_classic_name", null));
		}
		finally
		{
			StandInServer.start();
		}
	}

	@Test
	public void onGooglePlaySignInFailsHereAndASignedInPlayerGetsPlayGames() throws Exception
	{
		WebAppCoreActivity started = startApp();
		// Waits until the fetched references include the classic Play Games leaderboard id before
		// switching platform.
		waitFor(() -> started.getSharedPreferences("aa_scores", 0).contains("hs_leaderboard_classic_gplay"));
		// The spy reports platform 2 and a game id, so a new ApeAppsHighScores takes the Google
		// Play path. Started intents are read from the original activity's shadow.
		WebAppCoreActivity activity = spy(started);
		doReturn("2").when(activity).getString(R.string.current_platform);
		doReturn("123").when(activity).getString(R.string.gplay_game_id);
		ApeAppsHighScores scores = new ApeAppsHighScores(activity, "77");

		// onStart attempts sign-in, which fails here and shows an Error! dialog.
		scores.onStart();
		assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Once onConnected is called as a completed sign-in, viewHighScores opens the Play Games
		// leaderboard with the id stored for the mode, and viewAchievements opens the achievements
		// screen.
		scores.onConnected(null);
		scores.viewHighScores("classic");
		assertEquals("CgkI_classic", shadowOf(started).getNextStartedActivityForResult().intent
				.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		scores.viewAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(started).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void anAchievementUnlocksOnceAndIsListedAsUnlocked() throws Exception
	{
		WebAppCoreActivity activity = startApp();
		SharedPreferences prefs = activity.getSharedPreferences("aa_scores", 0);
		// Trophy names come from the server's references, so the test waits for them.
		waitFor(() -> prefs.contains("hs_trophy_first_bleep_name"));

		bridge(activity).submitAchievement("first_bleep", 0);
		// A second unlock of the same achievement shows no second toast.
		bridge(activity).submitAchievement("first_bleep", 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Achievement Unlocked:\nFirst Bleep", ShadowToast.getTextOfLatestToast());

		bridge(activity).viewAchievements();
		// Unlocked achievements list their name, their description and the date in MM/dd/yyyy
		// form; locked ones are prefixed LOCKED: and show their description.
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		assertEquals("First Bleep\nPlay your first sound.\nUnlocked on " + today
				+ "|LOCKED:  Potty Mouth\nBleep 100 times.|", rows(dialogTitled("Achievements")));
	}
}
