package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreatDeciderTest
{
	@Test
	public void launchStartsTheWebAppWhichLoadsTheBundledPage()
	{
		GreatDecider decider = Robolectric.buildActivity(GreatDecider.class).setup().get();
		Intent next = shadowOf(decider).getNextStartedActivity();
		assertEquals(WebAppCoreActivity.class.getName(), next.getComponent().getClassName());

		WebAppCoreActivity activity = Robolectric.buildActivity(WebAppCoreActivity.class, next).setup().get();
		WebView page = (WebView) ((FrameLayout) activity.findViewById(R.id.webviewHolder)).getChildAt(0);
		assertEquals("file:///android_asset/webapps/censor/index.html", shadowOf(page).getLastLoadedUrl());
	}
}
