/*
 * Stand-in for the Amazon Mobile Ads SDK's banner AdLayout. No ad network is reached from this host:
 * an ad loads, as a solid orange placeholder, when an app key is registered and the device is online;
 * otherwise the listener hears that it failed to load.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad
{
	private AdListener listener;

	public AdLayout(Context context)
	{
		super(context);
	}

	public void setListener(AdListener listener)
	{
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options)
	{
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();

		if (AdRegistration.getAppKey() == null)
			return fail("No app key is registered.");
		if (network == null || !network.isConnected())
			return fail("Network is not available.");

		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.parseColor("#FF9900"));
		// Here the listener hears inside loadAd itself; the Amazon SDK answers later.
		if (listener != null)
			listener.onAdLoaded(this, new AdProperties());
		return true;
	}

	private boolean fail(String message)
	{
		if (listener != null)
			listener.onAdFailedToLoad(this, new AdError(message));
		return false;
	}

	public void destroy()
	{
		removeAllViews();
	}
}
