/*
 * Thin wrappers over Android's Log for debug and error output, passing the tag and message through
 * unchanged.
 */
package com.elbelor.sdk.util;

import android.util.Log;

public final class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
