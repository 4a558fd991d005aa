/*
 * Wraps the listener that an adapter calls with either the loaded ads or a failure.
 */
package com.elbelor.sdk.ad;

import java.util.List;

public class AdLoadCallback {
	public interface Listener {
		void onLoaded(List<Ad> ads);

		void onFailed();
	}

	private final Listener listener;

	public AdLoadCallback(Listener listener) {
		this.listener = listener;
	}

	public Listener getListener() {
		return listener;
	}
}
