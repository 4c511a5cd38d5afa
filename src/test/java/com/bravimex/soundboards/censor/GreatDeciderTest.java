/*
 * Checks the launcher activity GreatDecider: it starts WebAppCoreActivity and finishes, and that
 * activity loads the bundled index page. It also stores a parameter taken from a deep link as
 * wac_ext_parm in prefs.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GreatDeciderTest extends AppHarness
{
	@Test
	public void launchStartsTheWebAppWhichLoadsTheBundledPage()
	{
		GreatDecider decider = Robolectric.buildActivity(GreatDecider.class).setup().get();
		Intent next = shadowOf(decider).getNextStartedActivity();
		assertEquals(WebAppCoreActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(decider.isFinishing());

		WebAppCoreActivity activity = Robolectric.buildActivity(WebAppCoreActivity.class, next).setup().get();
		assertEquals("file:///android_asset/webapps/censor/index.html", lastUrl(activity));
	}

	static String deepLink(String uri)
	{
		// A null uri means a plain ACTION_MAIN launch; any other value means ACTION_VIEW of that
		// uri.
		Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		GreatDecider decider = Robolectric.buildActivity(GreatDecider.class, intent).setup().get();
		return decider.getSharedPreferences("prefs", 0).getString("wac_ext_parm", null);
	}

	@Test
	public void aDeepLinkSetsTheExternalParameter()
	{
		// Cases checked: the last path segment of a censor link, or its host when it has no path,
		// and "0" for an http link, a host of Launch, or no link at all.
		assertEquals("level2", deepLink("censor://host/levels/level2"));
		assertEquals("0", deepLink("http://store.vendor.example/webapps/censor/"));
		assertEquals("level3", deepLink("censor://level3"));
		assertEquals("0", deepLink("censor://Launch"));
		assertEquals("0", deepLink(null));
	}
}
