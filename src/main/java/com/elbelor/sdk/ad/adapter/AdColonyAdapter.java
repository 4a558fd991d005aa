/*
 * Plugs AdColony interstitials into the adapter chain, with one CachedAd per placement in
 * adsByPlacement as the state that show, cache and the AdColony callbacks read and replace.
 * showInterstitial and cacheInterstitial first move to the main thread. They then either act on an
 * existing entry or store a placeholder, configure AdColony from the extra info and start a
 * request whose callbacks later overwrite or drop the entry. Rewards reach the app through
 * rewardListeners, which is filled at show time and drained by the global listener set during
 * configuration.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.AdLoadCallback;
import com.elbelor.sdk.ad.AdLoadRequest;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.util.Logger;
import com.elbelor.sdk.util.StringUtil;
import com.elbelor.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * AdColony interstitial adapter. An entry of adsByPlacement exists while a request is pending,
 * filled or unfilled. AdColony itself is always asked for the first configured
 * zone, and results are stored under the placement.
 */
class AdColonyAdapter extends AdNetworkAdapter {
    /**
     * A pending request is an entry with a null ad and status Open or Cache, and an unfilled one
     * has a null ad and status NoFill; entries are replaced whole, never edited.
     */
    private Map<String, CachedAd> adsByPlacement = new HashMap<>();
    /**
     * Empty means AdColony has not been configured yet, which is what configureAdColony and both
     * entry points test; a zone listed twice is kept once.
     */
    private Set<String> zoneIds = new LinkedHashSet<>();
    /**
     * Keyed by zone, so only one reward listener waits per zone; every show registers under the
     * first zone, so the last placement shown wins.
     */
    private Map<String, AdColonyRewardListener> rewardListeners = new HashMap<>();
    /**
     * Open marks entries made by the show path and Cache those made by the cache path; either path
     * sets NoFill when AdColony has no ad.
     */
    private enum AdStatus { Open, NoFill, Cache }

    private static class CachedAd {
        AdColonyInterstitial ad;
        AdStatus status;
        AdConfig options;

        CachedAd(AdColonyInterstitial ad, AdStatus status, AdConfig options) {
            this.ad = ad;
            this.status = status;
            this.options = options;
        }
    }

    private void configureAdColony(Context context, AdConfig options) {
        // Configuration happens only while no zones are known. If the extra info does not split
        // into exactly two parts on "/", or the context is not an Activity, zoneIds stays empty
        // and the next call tries again. For example, "app1/z1,z2" gives app id "app1" and zones
        // z1 and z2.
        if(zoneIds.isEmpty()) {
            // extra info has the form "appId/zone1,zone2,..."
            String extraInfo = options.getExtraInfo();
            String[] appIdAndZoneIds = extraInfo.split("/");
            if (appIdAndZoneIds.length == 2) {
                String appId = appIdAndZoneIds[0];
                // The zone list is split on commas with no trimming, so "z1, z2" yields the zone "
                // z2" with a leading space.
                String[] zones = appIdAndZoneIds[1].split(",");

                AdColonyAppOptions appOptions = new AdColonyAppOptions();
                appOptions.setAppVersion(AppInfo.getAppVersion());
                // The user id is set only when an IFA exists, and it is the device id that
                // IdentifierManager derives from that IFA.
                if (StringUtil.isNotEmpty(IdentifierManager.getInstance().getIfa())) {
                    appOptions.setUserID(IdentifierManager.getInstance().acquireDeviceId(IdentifierManager.getInstance().getIfa()));
                }
                // AdColony is configured only from an Activity, and only then are the zones
                // recorded. zoneIds keeps the listed order, so getFirstZone() is the first one.
                if (context instanceof Activity) {
                    AdColony.configure((Activity) context, appOptions, appId, zones);
                    zoneIds.clear();
                    zoneIds.addAll(Arrays.asList(zones));
                }
                // The global reward listener is set whenever the extra info has two parts, even
                // when the context is not an Activity, so each retry replaces it. It removes the
                // zone's entry after every reward, so one registration serves at most one reward.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward adColonyReward) {
                        String zone = adColonyReward.getZoneID();
                        AdColonyRewardListener rewardListener = rewardListeners.get(zone);
                        if (rewardListener != null) {
                            rewardListener.onReward(adColonyReward);
                        }
                        rewardListeners.remove(zone);
                    }
                });
            }
        }
    }

    /**
     * Returns null when no zone is known; callers check zoneIds first, so here it returns the
     * first listed zone, which can be an empty string.
     */
    private String getFirstZone() {
        return zoneIds.isEmpty() ? null : zoneIds.iterator().next();
    }

    @Override
    public String getNetworkName() {
        return "adcolony";
    }

    @Override
    public void showInterstitial(final Activity activity, final AdConfig options, final AdCallbacks adCallbacks) {
        if (!ThreadUtil.isMainThread()) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitial(activity, options, adCallbacks);
                }
            });
        } else {
            final ElbeLor adInstance = ElbeLor.getInstance();
            final ElbeLor.ElbeLorListener listener = adInstance.getListener();
            final String placement = options.getPlacement();
            CachedAd cachedAd = adsByPlacement.get(placement);
            if (cachedAd != null) {
                if (cachedAd.ad != null && !cachedAd.ad.isExpired()) {
                    if (AdManager.getInstance().isInterstitialCancelled(activity, placement)) {
                        AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, placement, ErrorCode.VPErrorTypeCanceledByHandler);
                    } else {
                        AdManager.getInstance().executeCallbackReadyToOpenInterstitial(placement);
                        // Registered at each show, so the reward goes to the placement shown.
                        registerRewardListener(getFirstZone(), cachedAd.options);
                        cachedAd.ad.show();
                    }
                } else {
                    if (cachedAd.status == AdStatus.NoFill || (cachedAd.ad != null && cachedAd.ad.isExpired()) ) {
                        AdNetworkAdapter.passToNextNetwork(activity, placement, adCallbacks);
                    } else if (listener != null) {
                        try {
                            listener.onFailedToOpenInterstitial(adInstance, placement, ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
                        } catch (Exception e) {
                            // ignore exceptions thrown by the listener
                        }
                    }
                }
            } else {
                // The placeholder goes in before the request, so a second show that arrives before
                // AdColony answers finds it and gets requested too soon instead of sending a
                // duplicate request.
                adsByPlacement.put(placement, new CachedAd(null, AdStatus.Open, options));
                configureAdColony(activity, options);
                if (!zoneIds.isEmpty()) {
                    final String firstZone = getFirstZone();
                    // An empty first zone comes from extra info such as "app/,z1", whose zones
                    // split into "" and "z1"; that case hands off to the next network and returns,
                    // leaving the Open placeholder in the map.
                    if (StringUtil.isEmpty(firstZone)) {
                        AdNetworkAdapter.passToNextNetwork(activity, placement, adCallbacks);
                        return;
                    }
                    Logger.debug("AdColonyAdapter", "AdColony will request interstitial. ("+firstZone+")");
                    requestInterstitial(firstZone, options);
                } else {
                    // Not configured: the placeholder goes, so the next show tries again.
                    adsByPlacement.remove(placement);
                }
                // Reached both after a request starts and after an unconfigured attempt, so the
                // current show is served by the next network and a filled AdColony ad only serves
                // a later show.
                AdNetworkAdapter.passToNextNetwork(activity, placement, adCallbacks);
            }
        }
    }

    /**
     * The callbacks replace the placement's entry. A fill stores the ad as Open, and a no-fill
     * stores NoFill and stops. A close or expiry resets the entry to pending and requests the same
     * zone again, so the placement keeps reloading until AdColony stops filling.
     */
    private void requestInterstitial(final String zone, final AdConfig options) {
        final ElbeLor.ElbeLorListener listener = ElbeLor.getInstance().getListener();
        final String placement = options.getPlacement();

        AdColony.requestInterstitial(zone, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyAd) {
                Logger.debug("AdColonyAdapter", "AdColony request is filled");
                adsByPlacement.put(placement, new CachedAd(adColonyAd, AdStatus.Open, options));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                Logger.debug("AdColonyAdapter", "AdColony request is not filled");
                adsByPlacement.put(placement, new CachedAd(null, AdStatus.NoFill, options));
            }

            @Override
            public void onOpened(AdColonyInterstitial adColonyAd) {
                AdManager.getInstance().executeCallbackOpenedInterstitial(placement);
            }

            @Override
            public void onClosed(AdColonyInterstitial adColonyAd) {
                // The listener was read when the request was made, so if none was set then, the
                // close callback is skipped even if a listener is set later.
                if (listener != null) {
                    try {
                        AdManager.getInstance().executeCallbackClosedInterstitial(placement, getNetworkName());
                    } catch (Exception e) {
                        // ignore exceptions thrown by the listener
                    }
                }

                adsByPlacement.put(placement, new CachedAd(null, AdStatus.Open, options));
                requestInterstitial(zone, options);
            }

            @Override
            public void onExpiring(AdColonyInterstitial adColonyAd) {
                adsByPlacement.put(placement, new CachedAd(null, AdStatus.Open, options));
                requestInterstitial(zone, options);
            }
        });
    }

    @Override
    public void cacheInterstitial(final Context context, final AdConfig options, final AdCallbacks adCallbacks) {
        if (!ThreadUtil.isMainThread()) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, options, adCallbacks);
                }
            });
        } else {
            final ElbeLor.ElbeLorListener listener = ElbeLor.getInstance().getListener();
            final String placement = options.getPlacement();
            CachedAd cachedAd = adsByPlacement.get(placement);
            if (cachedAd != null) {
                if (cachedAd.ad != null && !cachedAd.ad.isExpired()) {
                    AdManager.getInstance().executeCallbackFailedToCacheInterstitial(placement, ErrorCode.VPErrorTypeCachedInterstitialExists);
                } else {
                    if (cachedAd.status == AdStatus.NoFill) {
                        AdNetworkAdapter.passToNextNetwork(context, placement, adCallbacks);
                    } else {
                        AdManager.getInstance().executeCallbackFailedToCacheInterstitial(placement, ErrorCode.VPErrorTypeRequestedTooSoon);
                    }
                }
            } else {
                adsByPlacement.put(placement, new CachedAd(null, AdStatus.Cache, options));
                configureAdColony(context, options);
                if (!zoneIds.isEmpty()) {
                    final String firstZone = getFirstZone();
                    if (StringUtil.isEmpty(firstZone)) {
                        AdNetworkAdapter.passToNextNetwork(context, placement, adCallbacks);
                        return;
                    }
                    Logger.debug("AdColonyAdapter", "AdColony will request interstitial. ("+firstZone+")");
                    AdColony.requestInterstitial(firstZone, new AdColonyInterstitialListener() {
                        @Override
                        public void onRequestFilled(AdColonyInterstitial adColonyAd) {
                            Logger.debug("AdColonyAdapter", "AdColony request is filled");
                            // The cached time feeds the isCacheValid() check in hasCachedInterstitial().
                            options.setCachedTime(System.currentTimeMillis());
                            adsByPlacement.put(placement, new CachedAd(adColonyAd, AdStatus.Cache, options));
                            // The adapter is registered for the placement before the cached
                            // callback fires, so code that reacts to that callback can already
                            // find it.
                            AdapterRegistry.getInstance().registerCachedAdapter(placement, AdColonyAdapter.this);
                            AdManager.getInstance().executeCallbackToCachedInterstitial(placement);
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone adColonyZone) {
                            Logger.debug("AdColonyAdapter", "AdColony request is not filled");
                            adsByPlacement.put(placement, new CachedAd(null, AdStatus.NoFill, options));
                            // Unlike the show path, a no-fill here hands the request to the next
                            // network right away.
                            AdNetworkAdapter.passToNextNetwork(context, placement, adCallbacks);
                        }

                        @Override
                        public void onOpened(AdColonyInterstitial adColonyAd) {
                            AdManager.getInstance().executeCallbackOpenedInterstitial(placement);
                        }

                        @Override
                        public void onClosed(AdColonyInterstitial adColonyAd) {
                            if (listener != null) {
                                try {
                                    AdManager.getInstance().executeCallbackClosedInterstitial(placement, getNetworkName());
                                } catch (Exception e) {
                                    // ignore exceptions thrown by the listener
                                }
                            }

                            // The cache path drops the entry on close and on expiry instead of
                            // re-requesting, so the next show or cache call for the placement
                            // starts a new request.
                            adsByPlacement.remove(placement);
                        }

                        @Override
                        public void onExpiring(AdColonyInterstitial adColonyAd) {
                            adsByPlacement.remove(placement);
                        }
                    });
                } else {
                    // Not configured: the placeholder goes, and the next network is asked.
                    adsByPlacement.remove(placement);
                    AdNetworkAdapter.passToNextNetwork(context, placement, adCallbacks);
                }
            }
        }
    }

    /**
     * Configured reward values win only when both a non-empty name and an amount above zero are
     * set; options with name "coin" and amount 0 fall back to AdColony's name and amount. Nothing
     * is reported if the reward did not succeed, no listener is set, or the chosen name is empty
     * or the amount is not above zero.
     */
    private void registerRewardListener(final String zone, final AdConfig options) {
        AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                ElbeLor instance = ElbeLor.getInstance();
                ElbeLor.ElbeLorListener listener = instance.getListener();
                if (listener != null && adColonyReward.success()) {
                    String rewardName;
                    int rewardAmount;
                    if (StringUtil.isNotEmpty(options.getRewardName()) && options.getRewardAmount() > 0) {
                        rewardName = options.getRewardName();
                        rewardAmount = options.getRewardAmount();
                    } else {
                        rewardName = adColonyReward.getRewardName();
                        rewardAmount = adColonyReward.getRewardAmount();
                    }

                    if (StringUtil.isNotEmpty(rewardName) && rewardAmount > 0) {
                        VPReward reward = new VPReward(VPReward.RewardType.Video, rewardName, rewardAmount, null);
                        ArrayList<VPReward> rewards = new ArrayList<>();
                        rewards.add(reward);
                        listener.onRequestedReward(instance, options.getPlacement(), rewards);
                    }
                }
            }
        };

        // A later registration for the same zone replaces this one before it fires.
        rewardListeners.put(zone, rewardListener);
    }

    @Override
    public boolean openCachedInterstitial(Context context, String placementId, AdCallbacks adCallbacks) {
        // banner ads are not handled by this adapter
        return false;
    }

    @Override
    public boolean hasCachedInterstitial(String placementId, String extraInfo) {
        if (StringUtil.isNotEmpty(placementId) && adsByPlacement.containsKey(placementId)) {
            CachedAd ad = adsByPlacement.get(placementId);
            return (ad.ad != null && !ad.ad.isExpired() && ad.options.isCacheValid());
        }

        return false;
    }

    @Override
    public AdConfig getCachedAdConfig(String placementId, String extraInfo) {
        CachedAd ad = adsByPlacement.get(placementId);
        return (ad == null ? null : ad.options);
    }

    @Override
    public void removeCachedInterstitial(String placementId, String extraInfo) {
        adsByPlacement.remove(placementId);
    }

    @Override
    public void requestBanner(AdLoadRequest adLoadRequest, AdConfig options, AdLoadCallback adLoadCallback) {
        adLoadCallback.getListener().onFailed();
    }
}
