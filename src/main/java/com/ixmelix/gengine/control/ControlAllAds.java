/*
 * Holds the Activity the app hands in. On request it fetches the reward offers as JSON from the
 * server named in the manifest on a new thread, then builds and shows a RewardDialog on the UI
 * thread. setActivity must come before showPopupInApp, which otherwise does nothing. getServerUrl
 * also supplies the base for the click reports.
 */
package com.ixmelix.gengine.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixmelix.gengine.rewards.RewardDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens the reward-offer popup over the app's Activity, which the app's launcher hands in. Without
 * an Activity, as on the game's desktop host, it shows nothing.
 */
public class ControlAllAds {
	/**
	 * Static, so it holds the last Activity set until it is replaced, and setActivity(null) turns
	 * popups off.
	 */
	private static Activity activity;

	public static void setActivity(Activity appActivity) {
		activity = appActivity;
	}

	/*
	 * The gengine server's address: the "gengine.server" meta-data of the app's manifest. It catches
	 * Exception, not Android's NameNotFoundException, so that this class loads on the desktop host,
	 * which has no Android classes.
	 */
	public static String getServerUrl(Context context) {
		try {
			// When the manifest has no meta-data, metaData is null and the chained call throws,
			// which also ends in the IllegalStateException.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("gengine.server");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/* Gets the offers from the gengine server off the UI thread, then shows them on it */
	public static void showPopupInApp() {
		if (activity != null) {
			Popup.show(activity);
		}
	}

	/*
	 * Apart from ControlAllAds so that it loads on the desktop host: verifying a method that hands an
	 * Activity on as a Context loads both classes.
	 */
	private static class Popup {
		static void show(Activity host) {
			new Thread(() -> {
				// getServerUrl runs on this worker thread, so its IllegalStateException ends this
				// thread, not the caller. A failed fetch still reaches the dialog, which is then
				// handed null.
				String json = fetch(getServerUrl(host) + "/rewards.json");
				// runOnUiThread moves the dialog's creation and display onto the Activity's UI
				// thread.
				host.runOnUiThread(() -> new RewardDialog(host, json).show());
			}).start();
		}
	}

	/* The body of a GET, or null when the server can't be reached */
	private static String fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in chunks of up to 4096 bytes until read reports the end of the
			// stream with -1.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the server names.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("ControlAllAds", "no offers from " + url, e);
			return null;
		}
	}
}
