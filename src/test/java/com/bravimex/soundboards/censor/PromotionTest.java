package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.device.ads.AdLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PromotionTest extends AppHarness
{
	/**
	 * Only getString(R.string.current_platform) is overridden; every other call goes through to
	 * the real application.
	 */
	static Context edition(String platform)
	{
		Context app = spy(RuntimeEnvironment.getApplication());
		doReturn(platform).when(app).getString(R.string.current_platform);
		return app;
	}

	/** Installs the Play Store app, which opens market:// links. */
	static void addPlayStore()
	{
		ResolveInfo playStore = new ResolveInfo();
		playStore.activityInfo = new ActivityInfo();
		playStore.activityInfo.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), playStore);
	}

	/**
	 * Joins platform, rate URL, share URL and feature prefix with single spaces, so one assertion
	 * covers all four.
	 */
	static String urls(ApeAppsPromotion aap)
	{
		return aap.getPlatform() + " " + aap.getRateURL() + " " + aap.getShareURL() + " " + aap.getFeaturePrefix();
	}

	@Test
	public void eachStoreHasItsOwnUrls()
	{
		String pkg = "com.bravimex.soundboards.censor";
		// Edition "1" rates and shares through the same page, and its prefix is that URL ending at
		// app=.
		assertEquals("1 http://store.vendor.example/app.php?app=1001 http://store.vendor.example/app.php?app=1001 "
				+ "http://store.vendor.example/app.php?app=", urls(new ApeAppsPromotion(edition("1"))));
		assertEquals("3 amzn://apps/android?p=" + pkg + " http://www.amazon.com/gp/mas/dl/android?p=" + pkg
				+ " amzn://apps/android?p=", urls(new ApeAppsPromotion(edition("3"))));
		assertEquals("7 sam://details?id=" + pkg + " http://slideme.org/app/" + pkg + " sam://details?id=",
				urls(new ApeAppsPromotion(edition("7"))));
		// Google Play's edition falls back to the vendor's store where the Play Store app is missing.
		assertEquals("1", new ApeAppsPromotion(edition("2")).getPlatform());

		addPlayStore();
		assertEquals("2 market://details?id=" + pkg + " http://play.google.com/store/apps/details?id=" + pkg
				+ " market://details?id=", urls(new ApeAppsPromotion(edition("2"))));
	}

	@Test
	public void theLatestVersionIsUpToDate() throws Exception
	{
		WebAppApplication app = (WebAppApplication) RuntimeEnvironment.getApplication();
		WebAppCoreActivity activity = startApp();
		// updateReady is checked only after market_amazon_id appears in prefs.
		waitFor(() -> activity.getSharedPreferences("prefs", 0).contains("market_amazon_id"));
		assertFalse(app.aap.updateReady());

		// With no update, presentUpdate must show the "Software Up to Date" dialog.
		app.aap.presentUpdate(activity);
		dialogTitled("Software Up to Date");
	}

	@Test
	public void anOlderVersionGetsTheUpdateEntryWhoseDialogDownloads() throws Exception
	{
		WebAppApplication app = (WebAppApplication) RuntimeEnvironment.getApplication();
		// The spy reports app_version "0.9", so the version check sees an older build. updateReady
		// is awaited before startApp, so the new activity builds its menu with the update known.
		Context older = spy(app);
		doReturn("0.9").when(older).getString(R.string.app_version);
		app.aap = new ApeAppsPromotion(older);
		waitFor(app.aap::updateReady);

		WebAppCoreActivity activity = startApp();
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		// The update entry is first in the drawer, and performItemClick at position 0 taps it.
		assertEquals("Update Available", ((MenuOption) menu.getItemAtPosition(0)).getOptionName());
		menu.performItemClick(null, 0, 0);

		AlertDialog update = dialogTitled("Update Available");
		// The positive button must open the download link as an ACTION_VIEW intent.
		tap(update, AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://store.vendor.example/downloads/censor-soundboard.apk", download.getDataString());
	}

	@Test
	public void theStoresAdIdsAreSavedAndUsedAtTheNextStart() throws Exception
	{
		WebAppCoreActivity first = startApp();
		waitFor(() -> first.getSharedPreferences("prefs", 0).contains("market_amazon_id"));
		assertEquals("ca-app-pub-0000000000000000/3000000001",
				first.getSharedPreferences("prefs", 0).getString("market_admob_id", null));

		// The second start must use the AdMob id saved by the first, yet the banner it adds is an
		// AdLayout.
		WebAppCoreActivity next = startApp();
		assertEquals("ca-app-pub-0000000000000000/3000000001", ReflectionHelpers.getField(next, "admobId"));
		assertEquals(AdLayout.class, ((LinearLayout) next.findViewById(R.id.llAdLayout)).getChildAt(0).getClass());
	}
}
