/*
 * Checks that FlurryManager.instance.log records to Flurry when Gdx.app reports Android, and
 * returns null for other application types. Gdx.app is swapped for a proxy between calls and reset
 * to null afterwards.
 */
package com.solmevia.knifeim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Flurry started with a test key as the launcher starts it; the launcher needs a device's OpenGL. */
@RunWith(RobolectricTestRunner.class)
public class FlurryManagerTest {
	/**
	 * The proxy answers getType with the given type and returns null for every other method, which
	 * is enough for code that only asks for the platform.
	 */
	private static Application app(final ApplicationType type) {
		return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(proxy, method, args) -> method.getName().equals("getType") ? type : null);
	}

	@After
	public void tearDown() {
		Gdx.app = null;
	}

	@Test
	public void eventsGoToFlurryOnAndroidAndToTheLogElsewhere() {
		// Flurry is built with a test key before any log call, so the Android calls can report
		// kFlurryEventRecorded.
		new FlurryAgent.Builder().build(RuntimeEnvironment.getApplication(), "TESTKEY0000000000000");
		Gdx.app = app(ApplicationType.Android);
		assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryManager.instance.log("Level", "level_play", "level_play_1"));
		assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryManager.instance.log("Tools", "combo_3"));

		Gdx.app = app(ApplicationType.Desktop);
		// On the desktop type nothing is sent to Flurry, and log gives null instead of a status.
		assertNull(FlurryManager.instance.log("Level", "level_play", "level_play_1"));
	}
}
