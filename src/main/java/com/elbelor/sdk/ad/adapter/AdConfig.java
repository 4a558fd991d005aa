/*
 * Holds one placement's network id, size and reward, all fixed, plus a cached time that can
 * change. That time decides whether an ad cached for this placement can still be used.
 */
package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;

/**
 * How one placement is served by one network. A cached ad is valid for CACHE_VALID_MILLIS after
 * it arrived.
 */
public class AdConfig {
	/**
	 * One hour: 60 × 60 × 1000 = 3,600,000 ms.
	 */
	static final long CACHE_VALID_MILLIS = 60 * 60 * 1000L;

	private final String placement;
	private final String extraInfo;
	private final AdDimension adDimension;
	private final String rewardName;
	private final int rewardAmount;
	private long cachedTime;

	/**
	 * @param placement the SDK's placement
	 * @param extraInfo the network's own id for it, for AdColony "appId/zone1,zone2"
	 */
	public AdConfig(String placement, String extraInfo, AdDimension adDimension, String rewardName, int rewardAmount) {
		this.placement = placement;
		this.extraInfo = extraInfo;
		this.adDimension = adDimension;
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getPlacement() {
		return placement;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public AdDimension getAdDimension() {
		return adDimension;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}

	public void setCachedTime(long cachedTime) {
		this.cachedTime = cachedTime;
	}

	public boolean isCacheValid() {
		// A cached time of zero means nothing is cached, so a new config is invalid. For example,
		// cached at 1,000,000 it is still valid at 4,599,999 and invalid from 4,600,000 on.
		return cachedTime > 0 && System.currentTimeMillis() - cachedTime < CACHE_VALID_MILLIS;
	}
}
