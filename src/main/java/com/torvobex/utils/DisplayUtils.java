/*
 * Converts dp values to pixels using the display density.
 */
package com.torvobex.utils;

import android.content.Context;

public class DisplayUtils {

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts dips to whole pixels.
	 */
	public static int GetDipsFromPixel(Context context, float pixels) {
		// Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 4.5, then 5.0, then 5.
		return (int) (convertDpToPixel(pixels, context) + 0.5f);
	}
}
