/*
 * Stores the application context and test flag given by ElbeLor.initialize, so the getters return
 * null and false until that call.
 */
package com.elbelor.sdk;

import android.content.Context;

/**
 * The SDK's shared state: the application context that the system classes read, and the test
 * flag that marks every request as a test.
 */
public final class ElbeLorCore {
	private static Context context;
	private static boolean test;

	static void init(Context appContext, boolean testMode) {
		// Keeping the application context rather than the passed Activity avoids holding that
		// activity after it finishes.
		context = appContext.getApplicationContext();
		test = testMode;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isTest() {
		return test;
	}
}
