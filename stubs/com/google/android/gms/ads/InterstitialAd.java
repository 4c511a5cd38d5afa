/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. No ad network is reached from this host: an
 * ad is ready once the request has been handled on the main thread, and show() puts up a full-screen
 * solid placeholder that the back key closes. Each loaded ad shows once.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd
{
	private final Context context;
	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				loaded = true;
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
			return;

		loaded = false;
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.parseColor("#6A1B9A"));
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder);
		dialog.setCancelable(true);
		dialog.show();
	}
}
