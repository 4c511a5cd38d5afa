/*
 * Holds app-wide objects for the process. On creation it builds the ApeAppsPromotion instance. It
 * also hands out Google Analytics trackers, each created on first request, one per TrackerName and
 * bound to the property id read from a string resource.
 */
package com.bravimex.soundboards.censor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class WebAppApplication extends Application
{
	public ApeAppsPromotion aap;
	
	public enum TrackerName
	{
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps of the vendor.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions.
	}
	
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		aap = new ApeAppsPromotion(this);
	}
	
	/**
	 * Synchronized so that two callers asking at once for the same name cannot each create a
	 * tracker. Later calls return the cached one. APP_TRACKER matches neither test below, so it
	 * keeps analytics_id.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId)
	{
		if(!mTrackers.containsKey(trackerId))
		{
			int propertyId = R.string.analytics_id;
			
			if(trackerId == TrackerName.GLOBAL_TRACKER)
				propertyId = R.string.global_analytics_id;
			
			if(trackerId == TrackerName.ECOMMERCE_TRACKER)
				propertyId = R.string.ecommerce_analytics_id;
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(getString(propertyId)));
		}
		return mTrackers.get(trackerId);
	}
}
