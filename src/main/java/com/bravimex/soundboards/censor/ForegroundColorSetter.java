package com.bravimex.soundboards.censor;

import android.graphics.Color;

public class ForegroundColorSetter 
{
	/** Returns black or white, whichever reads better on the given background colour. */
	public static String getForeground(String backgroundColor)
	{
		// Throws IllegalArgumentException on text it cannot parse as a colour.
		int color = Color.parseColor(backgroundColor);
		
		// Perceived brightness (YIQ), 0 to 255
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + 
				Color.blue(color) * 114) / 1000;
		
		// "#808080" gives exactly 128, so black; pure red gives 76, so white.
		if(brightness >= 128)
			return "#000000";
		
		return "#FFFFFF";
	}
}
