/* Stand-in for the Google Mobile Ads SDK's AdRequest: what a banner or interstitial asks for. No ad network is reached from this host. */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	private AdRequest()
	{
	}

	public static final class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			// The device id is dropped; the real builder records it.
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
