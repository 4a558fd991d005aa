/*
 * A FrameLayout that keeps the representer of the last ad shown and forwards lifecycle calls to
 * it. Every forward does nothing until showAd supplies a non-null representer, and again after
 * onDestroy until the next showAd.
 */
package com.elbelor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdViewRepresenter;

/**
 * The app's view for a banner. It shows a loaded Ad through the ad's representer and hands the
 * activity's resume, pause and destroy on to it.
 */
public class VPAdView extends FrameLayout {
	public interface Listener {
		void onLoaded();

		void onClosed();
	}

	public interface VideoListener {
	}

	private Listener listener;
	private AdViewRepresenter representer;

	public VPAdView(Context context) {
		super(context);
	}

	/**
	 * Set the listener before showAd, because it is handed to the representer only at attach.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void showAd(Ad ad) {
		// An ad with no representer leaves this field null, so the later lifecycle calls do
		// nothing.
		representer = ad.getAdViewRepresenter();
		if (representer != null) {
			representer.attach(this, listener);
		}
	}

	public void onResume() {
		if (representer != null) {
			representer.onResume();
		}
	}

	public void onPause() {
		if (representer != null) {
			representer.onPause();
		}
	}

	public void onDestroy() {
		if (representer != null) {
			representer.onDestroy();
			representer = null;
		}
	}
}
