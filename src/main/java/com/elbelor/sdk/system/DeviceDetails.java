/*
 * Reports device facts through one shared instance: the country from the default locale, the
 * carrier from the telephony service, the model and OS version from Build, and a fixed OS name.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elbelor.sdk.ElbeLorCore;

import java.util.Locale;

public final class DeviceDetails {
	private static final DeviceDetails instance = new DeviceDetails();

	public static DeviceDetails getInstance() {
		return instance;
	}

	public String getCountry() {
		// The default locale's country code, which is an empty string when that locale names no
		// country.
		return Locale.getDefault().getCountry();
	}

	public String getCarrier() {
		TelephonyManager tm = (TelephonyManager) ElbeLorCore.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Null when the context offers no telephony service.
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	public String getModelName() {
		return Build.MODEL;
	}

	public String getOsName() {
		return "Android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
