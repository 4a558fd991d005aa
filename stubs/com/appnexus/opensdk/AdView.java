/*
 * Stand-in for the AppNexus SDK, which no registry serves: the members this project calls. An
 * ad whose placement id is set loads, one without fails, each on the main thread.
 */
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {
	private String placementId;
	private AdListener adListener;

	AdView(Context context) {
		super(context);
	}

	public void setPlacementID(String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Loads without showing: the listener hears onAdLoaded when a placement id is set, else
	 * onAdRequestFailed with INVALID_REQUEST.
	 */
	public boolean loadAdOffscreen() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (placementId != null && placementId.length() > 0) {
				adListener.onAdLoaded(AdView.this);
			} else {
				adListener.onAdRequestFailed(AdView.this, ResultCode.INVALID_REQUEST);
			}
		});
		return true;
	}
}
