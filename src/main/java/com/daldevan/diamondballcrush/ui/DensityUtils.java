/*
 * Converts between dp and pixels using the display density.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;

public class DensityUtils {

	public static int dpToPx(Activity activity,int dp) {
		float density = activity.getBaseContext()
				.getResources()
				.getDisplayMetrics()
				.density;
		// Adding 0.5 rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5 px. pxToDp
		// truncates instead.
		return (int) (dp * density + 0.5f);
	}

	public static int pxToDp(Activity activity,int px) {
		float density = activity.getBaseContext()
				.getResources()
				.getDisplayMetrics()
				.density;
		return  (int) (px / density);
	}
}
