/*
 * Sorts the device's active connection into Wi-Fi, mobile, another type or none, using the
 * connectivity service reached through ElbeLorCore's context.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.net.ConnectivityManager;

import com.elbelor.sdk.ElbeLorCore;

public final class NetworkInfo {
	public enum Network { Wifi, Mobile, Other, None }

	public static Network getCurrentNetwork() {
		ConnectivityManager cm = (ConnectivityManager) ElbeLorCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Fully qualified because this class's own name, NetworkInfo, hides Android's class of the
		// same name.
		android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network, or a network that is not yet connected all give
		// None.
		if (active == null || !active.isConnected()) {
			return Network.None;
		}
		switch (active.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return Network.Wifi;
			case ConnectivityManager.TYPE_MOBILE:
				return Network.Mobile;
			default:
				return Network.Other;
		}
	}
}
