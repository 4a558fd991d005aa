/* Stand-in for the AppNexus SDK (see AdView). */
package com.appnexus.opensdk;

public class SDKSettings {
	static boolean useHttps;

	/**
	 * Only recorded here; AppNexus then makes its requests over HTTPS.
	 */
	public static void useHttps(boolean use) {
		useHttps = use;
	}
}
