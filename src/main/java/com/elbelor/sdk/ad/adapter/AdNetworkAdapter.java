/*
 * Defines what each network adapter must do: show or cache interstitials, check for, open or drop
 * a cached one, and load banners. When an adapter cannot serve a placement, the static
 * passToNextNetwork hands the placement back through the caller's AdCallbacks. The caller can then
 * try another adapter.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;

/**
 * One ad network's interstitials and banners. Adapters are made by AdapterRegistry.
 */
public abstract class AdNetworkAdapter {
	public abstract String getNetworkName();

	public abstract void showInterstitial(Activity activity, AdConfig config, AdCallbacks callbacks);

	public abstract void cacheInterstitial(Context context, AdConfig config, AdCallbacks callbacks);

	public abstract boolean hasCachedInterstitial(String networkKey, String placementId);

	/**
	 * The boolean reports whether a cached interstitial was opened for that key.
	 */
	public abstract boolean openCachedInterstitial(Context context, String networkKey, AdCallbacks callbacks);

	public abstract AdConfig getCachedAdConfig(String networkKey, String placementId);

	public abstract void removeCachedInterstitial(String networkKey, String placementId);

	public abstract void requestBanner(AdLoadRequest request, AdConfig config, AdLoadCallback callback);

	/**
	 * Hands the placement back to the caller, which tries its next network.
	 */
	public static void passToNextNetwork(Context context, String placement, AdCallbacks callbacks) {
		// Null callbacks drop the hand-off without error, so a caller that passes null gets no
		// fallback.
		if (callbacks != null) {
			callbacks.passToNextNetwork(context, placement);
		}
	}
}
