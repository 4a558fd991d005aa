/*
 * Stand-in for the AdColony SDK, which no registry serves: the members this project calls, with
 * fills for configured zones, no fill for others, shows, expiry and rewards done locally.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdColony {
	static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Set<String> zones = new HashSet<String>();
	private static final Map<String, AdColonyReward> zoneRewards = new HashMap<String, AdColonyReward>();
	static AdColonyRewardListener rewardListener;

	/**
	 * The activity, options and app id are ignored in this stub, whereas AdColony uses them to
	 * register the app with its service; only the zone ids are kept.
	 */
	public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
		zones.addAll(Arrays.asList(zoneIds));
		return true;
	}

	/**
	 * Stands in for the reward a zone is given on AdColony's dashboard.
	 */
	public static void setZoneReward(String zoneId, String name, int amount) {
		zoneRewards.put(zoneId, new AdColonyReward(zoneId, true, name, amount));
	}

	public static boolean setRewardListener(AdColonyRewardListener listener) {
		rewardListener = listener;
		return true;
	}

	/**
	 * Fills a configured zone and reports no fill for any other, on the main thread.
	 */
	public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
		handler.post(() -> {
			if (zones.contains(zoneId)) {
				listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
			} else {
				listener.onRequestNotFilled(new AdColonyZone(zoneId));
			}
		});
		return true;
	}

	static AdColonyReward rewardOf(String zoneId) {
		AdColonyReward reward = zoneRewards.get(zoneId);
		return reward != null ? reward : new AdColonyReward(zoneId, true, "", 0);
	}
}
