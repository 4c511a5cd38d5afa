/*
 * Checks the About screen under Robolectric: the edition line it shows for several
 * current_platform values, and that tapping contact support starts a chooser wrapping a mailto
 * SENDTO intent.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AboutTest extends AppHarness
{
	/**
	 * Builds About with its platform string replaced by edition, runs it through setup, and reads
	 * the edition TextView's text.
	 */
	static String edition(String platform)
	{
		About about = edition(About.class, platform);
		ActivityController.of(about, new Intent()).setup();
		return ((TextView) about.findViewById(R.id.about_tv_edition)).getText().toString();
	}

	@Test
	public void theEditionLineFollowsThePlatform()
	{
		assertEquals("Standard Edition", edition("1"));
		assertEquals("Google Play Edition", edition("2"));
		assertEquals("Amazon Appstore Edition", edition("3"));
		assertEquals("SlideME Edition", edition("7"));
	}

	@Test
	public void contactSupportOpensAnEmailChooser()
	{
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.about_ll_contact_support).performClick();
		// The click starts the chooser, not the email intent itself, so the SENDTO intent is read
		// from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getScheme());
		assertEquals("support@vendor.example", email.getData().getSchemeSpecificPart());
	}
}
