/* Stand-in for the AdColony SDK (see AdColony). */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
	void onReward(AdColonyReward reward);
}
