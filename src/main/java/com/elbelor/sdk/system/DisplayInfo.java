/*
 * Reads the current orientation and the screen size in pixels from the given context's resources.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class DisplayInfo {
	public static String getOrientation(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		// Any value other than landscape, including an undefined orientation, reads as "portrait".
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Raw pixels, not density-independent units.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
