/*
 * Stand-in for Google Analytics v4's Tracker. No hit leaves this host: each hit, with the tracker's
 * property id and current screen name, is written to the log under the tag "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled)
	{
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new TreeMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null)
			hit.put("&cd", screenName);
		Log.i("GAv4", hit.toString());
	}
}
