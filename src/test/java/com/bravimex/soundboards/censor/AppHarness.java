package com.bravimex.soundboards.censor;

import static org.junit.Assert.fail;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import example.servers.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: the stand-in servers, the app started from its launcher, its page and bridge.
 * The application is created once the servers run, as it asks the store at once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppHarness
{
	@Before
	public void startServers() throws Exception
	{
		// Runs before each test and before the lazily created application, which contacts the
		// store as soon as it exists.
		StandInServer.start();
	}

	/** Starts the app as its launcher does and returns the controller of its main screen. */
	static ActivityController<WebAppCoreActivity> launch()
	{
		GreatDecider decider = Robolectric.buildActivity(GreatDecider.class).setup().get();
		// The main screen gets the exact intent GreatDecider started, with whatever it put in it.
		return Robolectric.buildActivity(WebAppCoreActivity.class, shadowOf(decider).getNextStartedActivity()).setup();
	}

	static WebAppCoreActivity startApp()
	{
		return launch().get();
	}

	/** An activity of another edition: the code reads that current_platform from it. Start it with ActivityController.of. */
	static <T extends Activity> T edition(Class<T> type, String platform)
	{
		// The real constructor and methods run; only current_platform is stubbed, and that must
		// happen before setup.
		T activity = mock(type, withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
		doReturn(platform).when(activity).getString(R.string.current_platform);
		return activity;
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
		// Drains queued main-thread work first, so loads queued there are reflected in the result.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page(activity)).getLastLoadedUrl();
	}

	/** Waits for the store's answers at the app's start (its ad unit ids), so that they are settled. */
	static void storeAnswered() throws InterruptedException
	{
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).contains("market_amazon_id"));
	}

	/** Runs a second of screen frames, in which the drawer slides. */
	static void frames(WebAppCoreActivity activity)
	{
		// 60 frames of 16 ms, about 960 ms; computeScroll advances the drawer's slide each frame.
		for (int i = 0; i < 60; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.findViewById(R.id.drawer_layout).computeScroll();
		}
	}

	static ListView menu(WebAppCoreActivity activity)
	{
		return (ListView) activity.findViewById(R.id.left_drawer);
	}

	static String menuNames(WebAppCoreActivity activity)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < menu(activity).getCount(); i++)
			names.append(i == 0 ? "" : ", ").append(((MenuOption) menu(activity).getItemAtPosition(i)).getOptionName());
		return names.toString();
	}

	static void tapMenu(WebAppCoreActivity activity, String name)
	{
		// No break: every option with that name is tapped, and an unknown name taps nothing.
		for (int i = 0; i < menu(activity).getCount(); i++)
			if (((MenuOption) menu(activity).getItemAtPosition(i)).getOptionName().equals(name))
				menu(activity).performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The analytics hits that the trackers logged. */
	static String hits()
	{
		StringBuilder hits = new StringBuilder();
		// Hits are read back from log lines under the tag GAv4, one per line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
			hits.append(item.msg).append("\n");
		return hits.toString();
	}

	static AlertDialog dialogTitled(String title) throws InterruptedException
	{
		// Only the latest dialog is checked, and its title must match exactly.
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
		// At most 500 rounds with 10 ms sleeps, about five seconds plus idling, before the test
		// fails.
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
