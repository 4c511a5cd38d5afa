package com.bravimex.soundboards.censor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import example.servers.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app in Robolectric from its launcher activity (with the
 * deep link given as -Duri=..., if any), follows it to the main screen and prints what that holds.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		StandInServer.start();
		// Without -Duri the app starts as it would from the launcher icon.
		String uri = System.getProperty("uri", "");
		Intent launch = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		GreatDecider decider = Robolectric.buildActivity(GreatDecider.class, launch).setup().get();
		Intent next = shadowOf(decider).getNextStartedActivity();
		System.out.println("GreatDecider " + (decider.isFinishing() ? "finished" : "still open") + ", started "
				+ next.getComponent().getShortClassName() + "; wac_ext_parm = "
				+ decider.getSharedPreferences("prefs", 0).getString("wac_ext_parm", null));

		WebAppCoreActivity activity = Robolectric.buildActivity(WebAppCoreActivity.class, next).setup().get();
		WebView page = (WebView) ((FrameLayout) activity.findViewById(R.id.webviewHolder)).getChildAt(0);
		System.out.println("Action bar: \"" + activity.getActionBar().getTitle() + "\", drawer toggle "
				+ ((activity.getActionBar().getDisplayOptions() & 4) != 0 ? "shown" : "hidden"));
		System.out.println("WebView loaded " + shadowOf(page).getLastLoadedUrl() + " with the bridge \"Android\": "
				+ (shadowOf(page).getJavascriptInterface("Android") != null));
		System.out.println("While loading: " + shown(activity.findViewById(R.id.drawer_layout)));

		// The page has loaded, and its onload calls Android.clearSplash().
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		((WebAppCoreActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).clearSplash();
		// Drains the main thread so that whatever clearSplash queues has run before the second
		// listing.
		shadowOf(activity.getMainLooper()).idle();
		System.out.println("Once loaded:   " + shown(activity.findViewById(R.id.drawer_layout)));

		ListAdapter menu = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < menu.getCount(); i++)
			entries.append(i == 0 ? "" : ", ").append(((MenuOption) menu.getItem(i)).getOptionName());
		System.out.println("Drawer menu:   " + entries);
	}

	/** The views of the screen that show, by id or class, drawer contents aside. */
	private static String shown(View view)
	{
		// Hidden views and the drawer list are skipped, along with their children.
		if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.left_drawer)
			return "";
		// Views without an id print no name, but their children are still listed.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Views whose class name starts with "com." are named by class rather than by id.
		if (view.getClass().getName().startsWith("com."))
			name = view.getClass().getSimpleName();
		StringBuilder out = new StringBuilder(name.isEmpty() ? "" : name + " ");
		// A WebView's inner children are never walked; the view is marked instead.
		if (view instanceof ViewGroup && !(view instanceof WebView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(shown(((ViewGroup) view).getChildAt(i)));
		if (view instanceof WebView)
			out.append("(WebView) ");
		return out.toString();
	}
}
