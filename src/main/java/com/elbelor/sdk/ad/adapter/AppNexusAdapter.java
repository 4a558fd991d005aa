/*
 * Adapts the SDK's ad-network contract to the AppNexus SDK for interstitials and banners. For
 * interstitials, showInterstitial either shows a ready entry or starts a new load and shows it as
 * soon as it arrives, while cacheInterstitial loads ahead and marks the entry Loaded so
 * hasCachedInterstitial can report it. A failed load hands the placement to the next network
 * through passToNextNetwork and drops the entry, and a click also drops it. Banners are built in
 * loadBanner and delivered as an Ad whose representer places the banner view inside a VPAdView and
 * forwards lifecycle calls to it.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.Logger;
import com.elbelor.sdk.util.StringUtil;
import com.elbelor.sdk.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one interstitial entry per key from AdConfig.getPlacement(). showInterstitial and
 * cacheInterstitial touch the map only after moving to the main thread.
 */
class AppNexusAdapter extends AdNetworkAdapter {
	/**
	 * Status moves Loading to Loaded on the cache path and Loading to Shown on the show path.
	 * Entries leave the map only on load failure, on a click or through removeCachedInterstitial.
	 */
	private Map<String, AdEntry> entries = new HashMap<String, AdEntry>();

	/**
	 * A Shown entry stays in the map, so a later showInterstitial for the same placement returns
	 * without doing anything until the entry is removed.
	 */
	private enum AdStatus {
		Loading,
		Loaded,
		Shown
	}

	/**
	 * A status change puts a new AdEntry in the map rather than changing the old one, and the new
	 * entry also carries the latest config.
	 */
	private static class AdEntry {
		InterstitialAdView view;
		AdStatus status;
		AdConfig info;

		AdEntry(InterstitialAdView view, AdStatus status, AdConfig info) {
			this.view = view;
			this.status = status;
			this.info = info;
		}
	}

	AppNexusAdapter() {
		// Sets the AppNexus SDK to make its requests over HTTPS; this is a global SDK setting,
		// applied again each time an adapter is constructed.
		SDKSettings.useHttps(true);
	}

	@Override
	public String getNetworkName() {
		return "appnexus";
	}

	@Override
	public void showInterstitial(final Activity activity,
				   final AdConfig config,
				   final AdCallbacks callbacks) {
		// Reposts the same call to the main thread and returns at once, so the caller never waits
		// for the work to finish.
		if (!ThreadUtil.isMainThread()) {
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					showInterstitial(activity, config, callbacks);
				}
			});
			return;
		}

		// extraInfo holds the AppNexus placement id sent to AppNexus, while getPlacement is the
		// SDK's own key used for the map and for every callback.
		final String appNexusId = config.getExtraInfo();
		final String vpId = config.getPlacement();

		// An existing entry always ends the call with no new request: Loaded fires the ready
		// callback, shows the ad and marks it Shown; Loading fails with RequestedTooSoon; Shown
		// does nothing.
		if (StringUtil.isNotEmpty(vpId) && entries.containsKey(vpId)) {
			AdEntry aeEntry = entries.get(vpId);
			if (aeEntry != null) {
				if (aeEntry.status == AdStatus.Loaded) {
					AdManager.getInstance().executeCallbackReadyToOpenInterstitial(vpId);
					aeEntry.view.show();

					entries.put(vpId, new AdEntry(aeEntry.view, AdStatus.Shown, config));
				} else if (aeEntry.status == AdStatus.Loading) {
					AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, vpId, ErrorCode.VPErrorTypeRequestedTooSoon);
				}
				return;
			}
		}

		// The entry is registered as Loading before the request starts, so a repeated show gets
		// RequestedTooSoon and cacheInterstitial refuses the placement while the load is in
		// flight.
		final InterstitialAdView interstitialAdView = new InterstitialAdView(activity);
		entries.put(vpId, new AdEntry(interstitialAdView, AdStatus.Loading, config));

		interstitialAdView.setPlacementID(appNexusId);

		interstitialAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(AdView adView) {
				// On this path the ad is shown as soon as it loads and goes straight to Shown,
				// skipping Loaded, so hasCachedInterstitial never reports it.
				AdManager.getInstance().executeCallbackReadyToOpenInterstitial(vpId);

				InterstitialAdView interstitialAdView = (InterstitialAdView) adView;

				entries.put(vpId, new AdEntry(interstitialAdView, AdStatus.Shown, config));
				interstitialAdView.show();

			}

			@Override
			public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
				Logger.e("AppNexusAdapter", "App Nexus Request is failed : " + resultCode);
				// The entry is removed after the handoff, so a later show or cache call for this
				// placement starts a new request.
				AdNetworkAdapter.passToNextNetwork(activity, vpId, callbacks);

				removeEntry(vpId);
			}

			@Override
			public void onAdExpanded(AdView adView) {
			}

			@Override
			public void onAdCollapsed(AdView adView) {
			}

			@Override
			public void onAdClicked(AdView adView) {
				removeEntry(vpId);
			}
		});

		// Loads without attaching the view to a layout; the load result only arrives through the
		// listener set above.
		interstitialAdView.loadAdOffscreen();
	}

	@Override
	public void cacheInterstitial(final Context context,
				   final AdConfig config,
				   final AdCallbacks callbacks) {
		if (!ThreadUtil.isMainThread()) {
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					cacheInterstitial(context, config, callbacks);
				}
			});
			return;
		}

		// The app listener is read once here and used only when the cached ad is clicked.
		final ElbeLor elbeLor = ElbeLor.getInstance();
		final ElbeLor.ElbeLorListener listener = elbeLor.getListener();

		final String appNexusId = config.getExtraInfo();
		final String vpId = config.getPlacement();

		// Any entry blocks caching, whatever its status, including a Shown entry that has not been
		// clicked yet.
		if (StringUtil.isNotEmpty(vpId) && entries.containsKey(vpId)) {
			AdManager.getInstance().executeCallbackFailedToCacheInterstitial(vpId, ErrorCode.VPErrorTypeCachedInterstitialExists);
			return;
		}

		final InterstitialAdView interstitialAdView = new InterstitialAdView(context);
		entries.put(vpId, new AdEntry(interstitialAdView, AdStatus.Loading, config));

		interstitialAdView.setPlacementID(appNexusId);

		interstitialAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(AdView adView) {
				// Registers this adapter under the placement so the registry can find which
				// adapter holds the cached ad.
				AdapterRegistry.getInstance().registerCachedAdapter(vpId, AppNexusAdapter.this);

				InterstitialAdView interstitialAdView = (InterstitialAdView) adView;

				// The load time is stamped before the entry turns Loaded. hasCachedInterstitial
				// also needs info.isCacheValid().
				config.setCachedTime(System.currentTimeMillis());
				entries.put(vpId, new AdEntry(interstitialAdView, AdStatus.Loaded, config));
				// The callback runs after the entry is Loaded, so hasCachedInterstitial can
				// already return true inside it if the cache is still valid.
				AdManager.getInstance().executeCallbackToCachedInterstitial(vpId);

			}

			@Override
			public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
				Logger.e("AppNexusAdapter", "App Nexus Request is failed : " + resultCode);
				AdNetworkAdapter.passToNextNetwork(context, vpId, callbacks);
				removeEntry(vpId);
			}

			@Override
			public void onAdExpanded(AdView adView) {
			}

			@Override
			public void onAdCollapsed(AdView adView) {
			}

			@Override
			public void onAdClicked(AdView adView) {
				// A click is reported as onClosedInterstitial. Exceptions from the app listener
				// are swallowed so that removeEntry still runs.
				if (listener != null) {
					try {
						listener.onClosedInterstitial(elbeLor, vpId);
					} catch(Exception e) {
						// do nothing
					}
				}

				removeEntry(vpId);

			}
		});

		interstitialAdView.loadAdOffscreen();
	}

	@Override
	public boolean hasCachedInterstitial(String networkKey, String placementId) {
		// Only networkKey is used as the map key and placementId is ignored. An empty key, or one
		// that is not in the map, gives false.
		if (StringUtil.isNotEmpty(networkKey) && entries.containsKey(networkKey)) {
			AdEntry aeEntry = entries.get(networkKey);

			return aeEntry.status == AdStatus.Loaded && aeEntry.info.isCacheValid();
		}

		return false;
	}

	@Override
	public boolean openCachedInterstitial(Context context, String networkKey, AdCallbacks callbacks) {
		// Always returns false. The only code here that shows a Loaded entry is showInterstitial.
		return false;
	}

	@Override
	public void removeCachedInterstitial(String networkKey, String placementId) {
		// Removing the entry lets cacheInterstitial start a new load for this key.
		entries.remove(networkKey);
	}

	@Override
	public AdConfig getCachedAdConfig(String networkKey, String placementId) {
		AdEntry aeEntry = entries.get(networkKey);
		return aeEntry != null ? aeEntry.info : null;
	}

	private void removeEntry(String vpId) {
		entries.remove(vpId);
	}

	@Override
	public void requestBanner(final AdLoadRequest request, final AdConfig config, final AdLoadCallback callback) {
		// Always posts to the main thread, even when already on it, so loadBanner runs later and
		// never inside this call.
		ThreadUtil.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				loadBanner(request, config, callback);
			}
		});
	}

	private void loadBanner(final AdLoadRequest request, final AdConfig config, final AdLoadCallback callback) {
		// Each request gets its own BannerAdView. The Ad uses the request's key and dimension,
		// while the banner's size comes from the config's dimension.
		final BannerAdView b = new BannerAdView(request.getContext());
		final Ad ad = new Ad(request.getKey(), request.getAdDimension());
		b.setPlacementID(config.getExtraInfo());
		b.setAdSize(config.getAdDimension().getPlacementWidth(), config.getAdDimension().getPlacementHeight());

		// An interval of 0 turns off auto-refresh, so a single load gives the one result that is
		// passed to the callback.
		b.setAutoRefreshInterval(0);
		b.setShouldServePSAs(true);
		b.setResizeAdToFitContainer(true);
		b.setOpensNativeBrowser(true);

		b.setAdListener(new AdListener() {
			// Guards the callback so it receives at most one onLoaded or onFailed per request,
			// whichever comes first.
			private boolean done = false;

			@Override
			public void onAdLoaded(AdView adView) {
				if (done) { return; }

				Logger.e("AppNexusAdapter", "App Nexus Request is filled");

				// The callback receives a list holding only the Ad built above. The banner view
				// reaches the caller only through that Ad's representer.
				List<Ad> l = new ArrayList<Ad>();
				l.add(ad);

				callback.getListener().onLoaded(l);

				done = true;
			}

			@Override
			public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
				if (done) { return; }

				Logger.e("AppNexusAdapter", "App Nexus Request is failed : " + resultCode);
				callback.getListener().onFailed();

				done = true;
			}

			@Override
			public void onAdExpanded(AdView adView) {
			}

			@Override
			public void onAdCollapsed(AdView adView) {
			}

			@Override
			public void onAdClicked(AdView adView) {
			}
		});

		// The banner is held weakly. Once it has been collected, attach adds nothing and getWidth
		// and getHeight return 0.
		ad.setAdViewRepresenter(new AdViewRepresenter() {
			private WeakReference<BannerAdView> bannerRef = new WeakReference<BannerAdView>(b);

			private VPAdView.Listener listener = null;

			@Override
			public void attach(VPAdView contentView, VPAdView.Listener listener) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

				// With no parent the banner is added; with a different parent it is moved; if it
				// is already in contentView it is left alone. listener.onLoaded fires in every
				// case, even when the banner is gone.
				if (bannerRef.get() != null) {
					if (bannerRef.get().getParent() != null) {
						if (bannerRef.get().getParent() != contentView) {
							// move the banner from its old parent into this view
							((ViewGroup)bannerRef.get().getParent()).removeView(bannerRef.get());
							contentView.addView(bannerRef.get(), params);
						}
					} else {
						contentView.addView(bannerRef.get(), params);
					}
				}

				// The listener is stored so that onDestroy can report onClosed to it.
				this.listener = listener;

				if (listener != null) {
					listener.onLoaded();
				}
			}

			@Override
			public void onResume() {
				if (bannerRef.get() != null) {
					bannerRef.get().activityOnResume();
				}
			}

			@Override
			public void onPause() {
				if (bannerRef.get() != null) {
					bannerRef.get().activityOnPause();
				}
			}

			@Override
			public void onDestroy() {
				if (bannerRef.get() != null) {
					bannerRef.get().activityOnDestroy();
				}

				if (listener != null) {
					listener.onClosed();
				}
			}

			@Override
			public int getWidth() {
				return bannerRef.get() != null ? bannerRef.get().getAdWidth() : 0;
			}

			@Override
			public int getHeight() {
				return bannerRef.get() != null ? bannerRef.get().getAdHeight() : 0;
			}
		});

		// The representer is set before loading starts, so the Ad is complete when onAdLoaded
		// delivers it.
		b.loadAdOffscreen();
	}
}
