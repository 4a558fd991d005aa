/*
 * Stand-in for the AdColony SDK, which no registry serves: the members this project calls, with
 * fills for configured zones, no fill for others, shows, expiry and rewards done locally.
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
