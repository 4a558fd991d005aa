/*
 * Immutable context, key and size for one banner load, handed to an adapter's requestBanner
 * together with the placement's AdConfig.
 */
package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdDimension;

public class AdLoadRequest {
	private final Context context;
	private final String key;
	private final AdDimension adDimension;

	public AdLoadRequest(Context context, String key, AdDimension adDimension) {
		this.context = context;
		this.key = key;
		this.adDimension = adDimension;
	}

	public Context getContext() {
		return context;
	}

	public String getKey() {
		return key;
	}

	public AdDimension getAdDimension() {
		return adDimension;
	}
}
