/*
 * Forwards interstitial events to the listener the app set on ElbeLor. It looks that listener up
 * on every call, so a listener set or replaced later still hears later events. Each method does
 * nothing when no listener is set, and the cancel check then answers false so the interstitial
 * goes ahead.
 */
package com.elbelor.sdk;

import android.app.Activity;

import com.elbelor.sdk.Error.ErrorCode;

/**
 * Passes the adapters' interstitial events on to the app's ElbeLor listener.
 */
public final class AdManager {
	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	private ElbeLor.ElbeLorListener listener() {
		return ElbeLor.getInstance().getListener();
	}

	public boolean isInterstitialCancelled(Activity activity, String placement) {
		ElbeLor.ElbeLorListener listener = listener();
		// With no listener nothing can cancel, so the answer is false; otherwise the listener's
		// answer decides.
		return listener != null && listener.shouldCancelInterstitial(ElbeLor.getInstance(), placement);
	}

	public void executeCallbackToCachedInterstitial(String placement) {
		if (listener() != null) {
			listener().onCachedInterstitial(ElbeLor.getInstance(), placement);
		}
	}

	public void executeCallbackFailedToCacheInterstitial(String placement, ErrorCode errorCode) {
		if (listener() != null) {
			// The listener receives only the error code's message text, not the enum value.
			listener().onFailedToCacheInterstitial(ElbeLor.getInstance(), placement, errorCode.getErrorMessage());
		}
	}

	public void executeCallbackReadyToOpenInterstitial(String placement) {
		if (listener() != null) {
			listener().onReadyToOpenInterstitial(ElbeLor.getInstance(), placement);
		}
	}

	public void executeCallbackOpenedInterstitial(String placement) {
		if (listener() != null) {
			listener().onOpenedInterstitial(ElbeLor.getInstance(), placement);
		}
	}

	public void executeCallbackFailedToOpenInterstitial(Activity activity, String placement, ErrorCode errorCode) {
		if (listener() != null) {
			listener().onFailedToOpenInterstitial(ElbeLor.getInstance(), placement, errorCode.getErrorMessage());
		}
	}

	public void executeCallbackClosedInterstitial(String placement, String networkName) {
		if (listener() != null) {
			listener().onClosedInterstitial(ElbeLor.getInstance(), placement);
		}
	}
}
