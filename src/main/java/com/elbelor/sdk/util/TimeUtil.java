/*
 * Formats the current moment as a local-time text stamp.
 */
package com.elbelor.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
	/**
	 * The current local time, for example "2026-12-16 07:05:09.123".
	 */
	public static String getTimestamp() {
		// A new formatter on each call means no SimpleDateFormat is shared between threads, and
		// Locale.US keeps the digits Western.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
