/* Stand-in for the AdColony SDK (see AdColony). */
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
