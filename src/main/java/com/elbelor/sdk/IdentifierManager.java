/*
 * Supplies device identifiers. The advertising id always comes back null here, so tracking is
 * always reported as limited. The device id therefore falls back to a random UUID kept in the
 * SDK's shared preferences.
 */
package com.elbelor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbelor.sdk.util.StringUtil;

import java.util.UUID;

/**
 * The device's identifiers. Without Google Play services there is no advertising id: no ifa, and
 * tracking is limited.
 */
public final class IdentifierManager {
	private static final IdentifierManager instance = new IdentifierManager();
	public static IdentifierManager getInstance() {
		return instance;
	}

	public String acquireAdvertisingId() {
		return null;
	}

	public String getIfa() {
		return acquireAdvertisingId();
	}

	public boolean isTrackingLimited() {
		return StringUtil.isEmpty(getIfa());
	}

	/**
	 * The advertising id when there is one, else an id made once and kept for this app.
	 */
	public String acquireDeviceId(String advertisingId) {
		if (StringUtil.isNotEmpty(advertisingId)) {
			return advertisingId;
		}

		// ElbeLor.initialize must run first, because the preferences are reached through
		// ElbeLorCore's context.
		SharedPreferences prefs = ElbeLorCore.getContext().getSharedPreferences("elbelor", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("deviceId", null);
		if (deviceId == null) {
			// The UUID is made once and saved with apply, so later calls and app restarts return
			// the same id until the app's data is cleared.
			deviceId = UUID.randomUUID().toString();
			prefs.edit().putString("deviceId", deviceId).apply();
		}
		return deviceId;
	}
}
