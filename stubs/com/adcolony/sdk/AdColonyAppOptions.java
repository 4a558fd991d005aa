/*
 * Stand-in for the AdColony SDK, which no registry serves: the members this project calls, with
 * fills for configured zones, no fill for others, shows, expiry and rewards done locally.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String appVersion;
    String userId;

    public AdColonyAppOptions setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
