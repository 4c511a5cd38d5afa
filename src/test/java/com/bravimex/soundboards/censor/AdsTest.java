/*
 * Tests how the main screen fills its ad bar and how each ad-removal path empties it. Which banner
 * shows depends on the store's answers saved in prefs, the network state and the premium_upgrade
 * flag. The PayPal and Google Play purchase paths set that flag, empty the ad layout and log
 * transactions to analytics. The last test checks that page events and menu taps reach the app
 * tracker. Flags are written to prefs before startApp, so the new activity reads them at its
 * start.
 */
package com.bravimex.soundboards.censor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppHarness
{
	/**
	 * The prefs file the app writes market_amazon_id and premium_upgrade to; tests read and set
	 * those flags here.
	 */
	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
	}

	static LinearLayout ads(Activity activity)
	{
		return (LinearLayout) activity.findViewById(R.id.llAdLayout);
	}

	@Test
	public void anAdMobBannerShowsAndALoadedInterstitialShowsOnce() throws Exception
	{
		storeAnswered();
		// Overwriting market_amazon_id with "0" after the store answered leads to an AdMob AdView,
		// where the next test, without it, gets Amazon's AdLayout.
		prefs().edit().putString("market_amazon_id", "0").commit();
		WebAppCoreActivity activity = startApp();
		assertEquals(AdView.class, ads(activity).getChildAt(0).getClass());

		bridge(activity).displayInterstitial();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A second displayInterstitial shows no further dialog, so the interstitial shows only
		// once.
		bridge(activity).displayInterstitial();
		// Called for its looper idle, so any work the second call posted runs before the dialogs
		// are counted.
		lastUrl(activity);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void amazonsBannerFallsBackToAdMobWhenItFailsAndNoAdsShowOncePremium() throws Exception
	{
		storeAnswered();
		assertEquals(AdLayout.class, ads(startApp()).getChildAt(0).getClass());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a fresh start shows an AdView in place of the Amazon banner.
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(AdView.class, ads(startApp()).getChildAt(0).getClass());

		// With premium_upgrade set before the start, the ad layout stays empty.
		prefs().edit().putBoolean("premium_upgrade", true).commit();
		assertEquals(0, ads(startApp()).getChildCount());
	}

	@Test
	public void payPalAdRemovalIsUnpaidUntilAPaymentIsConfirmed()
	{
		WebAppCoreActivity activity = startApp();
		tapMenu(activity, "Remove Advertising");
		// The menu tap starts PayPal's PaymentActivity for a result; the toString of its payment
		// extra names item, amount, currency and intent.
		ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
		assertEquals("Censor Soundboard Advertising Removal: 0.99 USD (sale)",
				payment.intent.getParcelableExtra("com.paypal.android.sdk.payment").toString());

		PaymentActivity payPal = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
		// Opened without a payment, PaymentActivity ends as canceled, and a canceled result must
		// leave premium_upgrade unset.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payPal).getResultCode());
		shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
		assertFalse(prefs().getBoolean("premium_upgrade", false));

		// Only RESULT_OK with a PaymentConfirmation grants premium; its id, PAY-1, becomes the
		// transaction id ti in the logged hits.
		shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", new PaymentConfirmation("PAY-1")));
		assertTrue(prefs().getBoolean("premium_upgrade", false));
		assertEquals(0, ads(activity).getChildCount());
		assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
		// The transaction and item hits each go to two trackers, whose property ids end in 1 and
		// 3.
		for (String tracker : new String[] {"1", "3"})
		{
			assertTrue(hits().contains("&cu=USD, &t=transaction, &ta=PayPal, &ti=PAY-1, &tid=UA-00000000-" + tracker + ", &tr=0.99"));
			assertTrue(hits().contains("&ic=paypal_ad_removal, &in=Censor Soundboard Premium, &ip=0.99, &iq=1, &iv=Advertising Removal, &t=item, &ti=PAY-1, &tid=UA-00000000-" + tracker));
		}
	}

	/** The Google Play edition, with a no-ads SKU for sale. */
	static WebAppCoreActivity googlePlay()
	{
		WebAppCoreActivity activity = edition(WebAppCoreActivity.class, "2");
		// The SKU resource is stubbed on the mock before setup, so the purchase code compares
		// productId against "no_ads".
		doReturn("no_ads").when(activity).getString(R.string.gp_no_ads_sku);
		ActivityController.of(activity, new Intent()).setup();
		return activity;
	}

	static Intent purchase(String sku)
	{
		// Builds a result whose INAPP_PURCHASE_DATA JSON holds only the productId and orderId that
		// the assertions below use.
		return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.7\"}");
	}

	@Test
	public void onGooglePlayTheNoAdsSkuOwnedOrBoughtRemovesTheAds() throws Exception
	{
		storeAnswered();
		WebAppCoreActivity activity = googlePlay();
		tapMenu(activity, "Remove Advertising");
		// The tap here ends in the ex02 error toast, so the purchase results below are delivered
		// straight to onActivityResult.
		assertEquals("Unable to make purchase ex02", ShadowToast.getTextOfLatestToast());

		// A purchase of another SKU changes nothing; only a productId matching gp_no_ads_sku sets
		// premium_upgrade, and its orderId is logged as ti.
		activity.onActivityResult(1001, Activity.RESULT_OK, purchase("other_sku"));
		assertFalse(prefs().getBoolean("premium_upgrade", false));
		activity.onActivityResult(1001, Activity.RESULT_OK, purchase("no_ads"));
		assertTrue(prefs().getBoolean("premium_upgrade", false));
		assertEquals(0, ads(activity).getChildCount());
		assertTrue(hits().contains("&t=transaction, &ta=Google Play, &ti=GPA.7"));

		// With the flag cleared, this checks the other path: at setup the activity finds no_ads
		// among the owned SKUs that the billing stub reports, and it sets premium itself.
		prefs().edit().remove("premium_upgrade").commit();
		IInAppBillingService.Stub.setOwnedSkus(new ArrayList<String>(Arrays.asList("no_ads")));
		try
		{
			WebAppCoreActivity owner = googlePlay();
			assertTrue(prefs().getBoolean("premium_upgrade", false));
			assertEquals(0, ads(owner).getChildCount());
		}
		finally
		{
			// The stub's owned list is static, so it is reset even on failure, and later tests see
			// no owned SKUs.
			IInAppBillingService.Stub.setOwnedSkus(new ArrayList<String>());
		}
	}

	@Test
	public void pageEventsAndMenuTapsReachTheAppTracker()
	{
		WebAppCoreActivity activity = startApp();
		// Event hits carry category, action and label as ec, ea and el; a menu tap logs category
		// Menu Option, action Selected and the option name as its label.
		bridge(activity).logEvent("Game", "Bleeped", "Level 1");
		tapMenu(activity, "Share App");
		assertTrue(hits().contains("&ea=Bleeped, &ec=Game, &el=Level 1, &t=event, &tid=UA-00000000-1"));
		assertTrue(hits().contains("&ea=Selected, &ec=Menu Option, &el=Share App, &t=event, &tid=UA-00000000-1"));
	}
}
