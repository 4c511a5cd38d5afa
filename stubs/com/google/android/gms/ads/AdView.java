/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView. No ad network is reached from this host:
 * loadAd shows a solid blue placeholder banner of the ad size's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.parseColor("#1E88E5"));
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
		removeAllViews();
	}
}
