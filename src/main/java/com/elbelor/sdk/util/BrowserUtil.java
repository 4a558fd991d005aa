/*
 * Hands URLs to an outside app through a VIEW intent, logging the URL and returning false when no
 * app can handle it.
 */
package com.elbelor.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUtil {
	/**
	 * Opens the URL in a browser, in the given browser package when one is named. Returns false
	 * when no app can open it.
	 */
	public static boolean openUrl(Context context, String url, String browserPackage) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the activity start from a context that is not an Activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null or empty package leaves the choice of app to the system.
		if (StringUtil.isNotEmpty(browserPackage)) {
			intent.setPackage(browserPackage);
		}

		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.e("BrowserUtil", "no app opens " + url);
			return false;
		}
	}
}
