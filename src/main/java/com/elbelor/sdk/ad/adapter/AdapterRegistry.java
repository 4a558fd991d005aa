/*
 * Creates one adapter per network name and keeps it for reuse. It also maps each placement to the
 * adapter holding that placement's cached interstitial. Every method synchronizes on the single
 * instance, so an adapter is created only once even when several threads ask for it.
 */
package com.elbelor.sdk.ad.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes one adapter per network name, and records which adapter holds each placement's cached
 * interstitial.
 */
public final class AdapterRegistry {
	private static final AdapterRegistry instance = new AdapterRegistry();
	private final Map<String, AdNetworkAdapter> adapters = new HashMap<String, AdNetworkAdapter>();
	private final Map<String, AdNetworkAdapter> cachedAdapters = new HashMap<String, AdNetworkAdapter>();

	public static AdapterRegistry getInstance() {
		return instance;
	}

	/**
	 * The adapter for "adcolony" or "appnexus", made on first use; null for any other name.
	 */
	public synchronized AdNetworkAdapter getAdapter(String networkName) {
		// Unknown names are never stored, so each lookup of one checks again and returns null.
		AdNetworkAdapter adapter = adapters.get(networkName);
		if (adapter == null) {
			if ("adcolony".equals(networkName)) {
				adapter = new AdColonyAdapter();
			} else if ("appnexus".equals(networkName)) {
				adapter = new AppNexusAdapter();
			} else {
				return null;
			}
			adapters.put(networkName, adapter);
		}
		return adapter;
	}

	public synchronized void registerCachedAdapter(String placement, AdNetworkAdapter adapter) {
		// Registering a placement again replaces the adapter recorded before.
		cachedAdapters.put(placement, adapter);
	}

	public synchronized AdNetworkAdapter getCachedAdapter(String placement) {
		// Returns null when no adapter is recorded for the placement.
		return cachedAdapters.get(placement);
	}
}
