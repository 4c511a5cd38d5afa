/*
 * Stand-in for Google Play Games services. Its calls are reached only once a GoogleApiClient is signed in,
 * which never happens on this host: the intents name the Play Games screens, and submissions are logged.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games
{
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final class Leaderboards
	{
		/**
		 * Unlike Play Games, no connection check here; Play Games throws IllegalStateException for
		 * an unconnected client.
		 */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			Log.i("Games", "Score " + score + " for leaderboard " + leaderboardId);
		}
	}

	public static final class Achievements
	{
		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void increment(GoogleApiClient client, String id, int numSteps)
		{
			Log.i("Games", "Achievement " + id + " incremented by " + numSteps);
		}

		public static void unlock(GoogleApiClient client, String id)
		{
			Log.i("Games", "Achievement " + id + " unlocked");
		}
	}
}
