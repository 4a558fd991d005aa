/*
 * Makes platform choices at run time from Gdx.app's type, so one build serves every platform.
 */
package com.solmevia.knifeim;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

/** What differs between Android and the desktop host. */
public class PlatformManager {
	public static final PlatformManager instance = new PlatformManager();

	public int getBackKey() {
		// Android's back key, or Escape on every other platform.
		return Gdx.app.getType() == ApplicationType.Android ? Keys.BACK : Keys.ESCAPE;
	}

	/** Opens the game's store page. */
	public void rate() {
		// Gdx.net hands the link to the platform, which picks the app that opens it.
		Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.solmevia.knifeim");
	}
}
