/* Stand-in for the AppNexus SDK (see AdView). */
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {
	public InterstitialAdView(Context context) {
		super(context);
	}

	/**
	 * Stands in for the full-screen ad: it says it is showing.
	 */
	public int show() {
		System.out.println("AppNexus stand-in: interstitial shown");
		return 0;
	}
}
