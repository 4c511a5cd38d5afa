/* Stand-in for the Google Mobile Ads SDK's AdSize: a banner's width and height in dp (-1 full width, -2 auto height). */
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/** Height in dp; a smart banner is 50 dp high on a phone. */
	int getHeight()
	{
		return height == -2 ? 50 : height;
	}
}
