/* Stand-in for the AdColony SDK (see AdColony). */
package com.adcolony.sdk;

public class AdColonyZone {
	private final String zoneId;

	AdColonyZone(String zoneId) {
		this.zoneId = zoneId;
	}

	@Override
	public String toString() {
		return zoneId;
	}
}
