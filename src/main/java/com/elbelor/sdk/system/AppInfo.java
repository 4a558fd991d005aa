/*
 * Reads this app's package name and version name through the context that ElbeLorCore.getContext()
 * returns.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elbelor.sdk.ElbeLorCore;

public final class AppInfo {
	public static String getAppId() {
		return ElbeLorCore.getContext().getPackageName();
	}

	/**
	 * The app's versionName, or null when the package manager does not know it.
	 */
	public static String getAppVersion() {
		Context context = ElbeLorCore.getContext();
		try {
			// Flag 0 asks for no extra package data, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
