/* Stand-in for the AppNexus SDK (see AdView). */
package com.appnexus.opensdk;

import android.content.Context;

public class BannerAdView extends AdView {
	private int adWidth;
	private int adHeight;

	public BannerAdView(Context context) {
		super(context);
	}

	public void setAdSize(int width, int height) {
		adWidth = width;
		adHeight = height;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	/**
	 * Empty here, so nothing reloads; AppNexus reloads the banner at this interval.
	 */
	public void setAutoRefreshInterval(int interval) {
	}

	public void setShouldServePSAs(boolean shouldServePSAs) {
	}

	public void setResizeAdToFitContainer(boolean resize) {
	}

	public void setOpensNativeBrowser(boolean opensNativeBrowser) {
	}

	public void activityOnResume() {
	}

	public void activityOnPause() {
	}

	public void activityOnDestroy() {
	}
}
