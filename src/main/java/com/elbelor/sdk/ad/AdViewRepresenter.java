/*
 * VPAdView calls attach from showAd and then forwards its resume, pause and destroy; width and
 * height report the shown ad's size.
 */
package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/**
 * Puts an ad's view into a VPAdView and follows that view's life cycle.
 */
public interface AdViewRepresenter {
	void attach(VPAdView contentView, VPAdView.Listener listener);

	void onResume();

	void onPause();

	void onDestroy();

	int getWidth();

	int getHeight();
}
