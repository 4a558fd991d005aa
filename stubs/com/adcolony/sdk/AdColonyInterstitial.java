/* Stand-in for the AdColony SDK (see AdColony). */
package com.adcolony.sdk;

public class AdColonyInterstitial {
	private final String zoneId;
	private final AdColonyInterstitialListener listener;
	private boolean expired;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		this.zoneId = zoneId;
		this.listener = listener;
	}

	public boolean isExpired() {
		return expired;
	}

	/**
	 * Plays the ad: opened, the zone's reward to the reward listener, then closed. An expired ad
	 * does not play.
	 */
	public boolean show() {
		if (expired) {
			return false;
		}
		expired = true;
		// Opened, reward and closed fire before show returns here; AdColony plays its ad
		// afterwards.
		listener.onOpened(this);
		if (AdColony.rewardListener != null) {
			AdColony.rewardListener.onReward(AdColony.rewardOf(zoneId));
		}
		listener.onClosed(this);
		return true;
	}

	/** Stands in for AdColony expiring an unshown ad. */
	public void expire() {
		expired = true;
		listener.onExpiring(this);
	}
}
