/*
 * Holds the SDK's single instance, the app's client id and the app's listener. Initialize records
 * the id and passes the context and test flag on to ElbeLorCore. The id is static and the listener
 * lives on the one instance, so both are process-wide and the last call wins.
 */
package com.elbelor.sdk;

import android.content.Context;

import java.util.List;

/**
 * The SDK's entry point: the app initializes it with its client id and sets a listener that hears
 * the interstitial and reward callbacks.
 */
public final class ElbeLor {
	public static final String SDK_TYPE = "Android";
	public static final String SDK_VERSION = "2.0.0";

	public interface ElbeLorListener {
		void onCachedInterstitial(ElbeLor elbeLor, String placement);

		void onFailedToCacheInterstitial(ElbeLor elbeLor, String placement, String errorMessage);

		/**
		 * Asked before an interstitial opens; true cancels it.
		 */
		boolean shouldCancelInterstitial(ElbeLor elbeLor, String placement);

		void onReadyToOpenInterstitial(ElbeLor elbeLor, String placement);

		void onOpenedInterstitial(ElbeLor elbeLor, String placement);

		void onFailedToOpenInterstitial(ElbeLor elbeLor, String placement, String errorMessage);

		void onClosedInterstitial(ElbeLor elbeLor, String placement);

		/**
		 * Delivers the rewards earned for a placement as VPReward values.
		 */
		void onRequestedReward(ElbeLor elbeLor, String placement, List<VPReward> rewards);
	}

	private static final ElbeLor instance = new ElbeLor();
	private static String clientId;
	private ElbeLorListener listener;

	public static ElbeLor getInstance() {
		return instance;
	}

	/**
	 * Calling this again replaces the client id and the core's context and test flag.
	 */
	public static void initialize(Context context, String appClientId, boolean test) {
		clientId = appClientId;
		ElbeLorCore.init(context, test);
	}

	/**
	 * Returns null until initialize has run.
	 */
	public static String getClientId() {
		return clientId;
	}

	public ElbeLorListener getListener() {
		return listener;
	}

	public void setListener(ElbeLorListener listener) {
		this.listener = listener;
	}
}
