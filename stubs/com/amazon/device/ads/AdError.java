/* Stand-in for the Amazon Mobile Ads SDK's AdError: why an ad failed to load. */
package com.amazon.device.ads;

public class AdError
{
	private final String message;

	public AdError(String message)
	{
		this.message = message;
	}

	@Override
	public String toString()
	{
		return message;
	}
}
