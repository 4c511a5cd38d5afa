package com.bravimex.soundboards.censor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import example.servers.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the stand-in servers, the app started from its launcher, its page and bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
	@Before
	public void startServers() throws Exception
	{
		StandInServer.start();
	}

	/** Starts the app as its launcher does and returns the controller of its main screen. */
	static ActivityController<WebAppCoreActivity> launch()
	{
		GreatDecider decider = Robolectric.buildActivity(GreatDecider.class).setup().get();
		return Robolectric.buildActivity(WebAppCoreActivity.class, shadowOf(decider).getNextStartedActivity()).setup();
	}

	static WebAppCoreActivity startApp()
	{
		return launch().get();
	}

	static WebView page(WebAppCoreActivity activity)
	{
		return (WebView) ((FrameLayout) activity.findViewById(R.id.webviewHolder)).getChildAt(0);
	}

	/** The bridge object that the page calls as "Android". */
	static WebAppCoreActivity.JavaScriptInterface bridge(WebAppCoreActivity activity)
	{
		return (WebAppCoreActivity.JavaScriptInterface) shadowOf(page(activity)).getJavascriptInterface("Android");
	}

	static String lastUrl(WebAppCoreActivity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page(activity)).getLastLoadedUrl();
	}

	static AlertDialog dialogTitled(String title) throws InterruptedException
	{
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a dialog's button; its listener runs from the main thread's queue. */
	static void tap(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, as background work (the servers' answers) comes in. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("Timed out waiting");
	}
}
