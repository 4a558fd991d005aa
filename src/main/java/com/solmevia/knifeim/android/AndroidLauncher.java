/*
 * Runs three steps in order inside onCreate: the ad control gets this Activity, analytics start if
 * a key is configured, and only then is the game initialized with GLES 2.0.
 */
package com.solmevia.knifeim.android;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.ixmelix.gengine.control.ControlAllAds;
import com.solmevia.knifeim.MyGame;

/**
 * Starts the game on Android, gives the reward popup this Activity, and starts Flurry when the
 * manifest's flurry.apiKey is set.
 */
public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ControlAllAds.setActivity(this);
		try {
			String flurryKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("flurry.apiKey");
			// A missing or empty key leaves analytics off.
			if (flurryKey != null && flurryKey.length() > 0) {
				new FlurryAgent.Builder().build(this, flurryKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up this app's own package is not expected to fail; if it does, startup stops
			// with an unchecked exception.
			throw new IllegalStateException(e);
		}

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = true;
		initialize(new MyGame(), config);
	}
}
