/*
 * Tells whether the caller runs on Android's main thread and queues work onto that thread.
 */
package com.elbelor.sdk.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {
	public static boolean isMainThread() {
		// A thread without a looper gets null here, so it reads as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Always posts to the main thread's queue, even when called from it.
	 */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
