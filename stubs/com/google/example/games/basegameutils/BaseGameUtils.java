/*
 * Stand-in for BaseGameUtils, the helper of Google's Play Games samples: shows why a sign-in did not
 * happen. A failed connection here has no resolution to start, so the fallback message is shown.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils
{
	/** The result code the Play Games screens give when signing in failed. */
	public static final int RESULT_SIGN_IN_FAILED = 10002;

	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage)
	{
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp,
			int signInFailedMessageId, int otherErrorMessageId)
	{
		if (actResp == RESULT_SIGN_IN_FAILED)
			showAlert(activity, activity.getString(signInFailedMessageId));
		else
			showAlert(activity, activity.getString(otherErrorMessageId));
	}

	private static void showAlert(Activity activity, String message)
	{
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
