/*
 * Gives per-index spacing values in dp and maps a progress value between the minimum and maximum,
 * with a pixel conversion for the screen density.
 */
package com.soldara.help;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TextSpacing
{
	public static float getSpacing(int index)
	{
		switch (index)
		{
			case 0: return 12f;
			case 1: return 4f;
			case 2: return 40f;
			case 3: return 16f;
			case 4: return 11f;
			case 5: return 8f;
			default: return 0f;
		}
	}
	
	public static float getMinSpacing(int index)
	{
		switch (index)
		{
			case 2: return 20f;
			default: return 0f;
		}
	}
	
	public static float getMaxSpacing(int index)
	{
		switch (index)
		{
			case 2: return 80f;
			default: return getSpacing(index) * 2;
		}
	}
	
	/**
	 * For index 2 the range is 20 to 80, so progress 100 gives 20 + 60 / 200 * 100 = 50. Other
	 * indexes run from 0 up to twice getSpacing, so index 0 at progress 200 gives 24.
	 */
	public static float interpolate(int index, int progress)
	{
		// Linear step from the base value towards the maximum, in 200 steps
		final float baseSpacing = getMinSpacing(index);
		return baseSpacing + (getMaxSpacing(index) - baseSpacing) / 200f * progress;	
	}
	
	public static int interpolatePixels(int index, int progress, DisplayMetrics displayMetrics)
	{
		// Treats the interpolated value as dp. applyDimension scales it by the screen density, and
		// the cast then drops the fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, interpolate(index, progress), displayMetrics);
	}
}
