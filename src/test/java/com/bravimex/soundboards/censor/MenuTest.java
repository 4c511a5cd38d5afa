/*
 * Robolectric tests for the drawer menu. They check which entries appear for each edition, premium
 * state and ad setting, what each entry starts, how the page adds its own entries, and how the
 * drawer opens and closes. menuNames gives the entry names as one string joined with ", ", so a
 * whole menu is checked in one assertion. tapped taps an entry by name and gives the intent it
 * started.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class MenuTest extends AppHarness
{
	/**
	 * The shared tail of the expected menu, in drawer order, joined with ", " as menuNames joins
	 * it.
	 */
	static final String ALL = "Share App, Make a Donation, Support Community, Beta Testing, Rate and Review, About";

	@Test
	public void theEntriesFollowEditionPremiumAndAds() throws Exception
	{
		storeAnswered();
		WebAppApplication app = (WebAppApplication) RuntimeEnvironment.getApplication();
		assertEquals("Remove Advertising, " + ALL, menuNames(startApp()));

		// Each startApp builds a new activity that reads these prefs, so the change shows at the
		// next start; with both ad ids "0", "Remove Advertising" is gone.
		app.getSharedPreferences("prefs", 0).edit().putString("market_admob_id", "0").putString("market_amazon_id", "0").commit();
		assertEquals(ALL, menuNames(startApp()));
		// With an ad id set again but premium_upgrade true, the entry stays hidden.
		app.getSharedPreferences("prefs", 0).edit().putString("market_admob_id", "x").putBoolean("premium_upgrade", true).commit();
		assertEquals(ALL, menuNames(startApp()));

		// A promotion built for another edition changes the menu at the next start: edition "3"
		// drops "Rate and Review" and "About", and edition "2" with a Play Store drops "Make a
		// Donation".
		app.aap = new ApeAppsPromotion(PromotionTest.edition("3"));
		assertEquals("Share App, Make a Donation, Support Community, Beta Testing", menuNames(startApp()));
		PromotionTest.addPlayStore();
		app.aap = new ApeAppsPromotion(PromotionTest.edition("2"));
		assertEquals("Share App, Support Community, Beta Testing, Rate and Review, About", menuNames(startApp()));
	}

	/**
	 * Taps the named entry and gives the next activity started, which is null if the tap started
	 * none.
	 */
	static Intent tapped(WebAppCoreActivity activity, String name)
	{
		tapMenu(activity, name);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachEntryDoesItsAction()
	{
		WebAppCoreActivity activity = startApp();
		// "Share App" puts the share URL in EXTRA_TEXT, while "Rate and Review" opens the rate URL
		// as data; here both are the same address.
		assertEquals("http://store.vendor.example/app.php?app=1001", tapped(activity, "Share App").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://donate.example/donation", tapped(activity, "Make a Donation").getDataString());
		assertEquals("https://community.example/support", tapped(activity, "Support Community").getDataString());
		assertEquals("https://community.example/beta", tapped(activity, "Beta Testing").getDataString());
		assertEquals("http://store.vendor.example/app.php?app=1001", tapped(activity, "Rate and Review").getDataString());
		assertEquals(About.class.getName(), tapped(activity, "About").getComponent().getClassName());

		// Adding the same option twice must leave one entry, and page options are listed before
		// the built-in ones.
		bridge(activity).addAppMenuOption("Level Select", "showLevels");
		bridge(activity).addAppMenuOption("Level Select", "showLevels");
		assertEquals("Level Select, Remove Advertising, " + ALL, menuNames(activity));
		tapMenu(activity, "Level Select");
		// Tapping a page option loads javascript:<function>() in the page.
		assertEquals("javascript:showLevels()", lastUrl(activity));
	}

	@Test
	public void theMenuKeyAndTheHomeButtonOpenTheDrawer()
	{
		WebAppCoreActivity activity = startApp();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The menu key opens the drawer; tapping an entry closes it, and the action bar home item,
		// android.R.id.home, opens it again.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		frames(activity);
		assertTrue(drawer.isDrawerOpen(menu(activity)));

		tapMenu(activity, "Beta Testing");
		frames(activity);
		assertTrue(!drawer.isDrawerOpen(menu(activity)));
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		frames(activity);
		assertTrue(drawer.isDrawerOpen(menu(activity)));
	}
}
