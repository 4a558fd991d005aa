/*
 * Sends analytics events with a category and an optional label through one shared instance. A
 * platform check on every call decides whether Flurry is touched at all.
 */
package com.solmevia.knifeim;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events: on Android they go to Flurry, whose classes exist only there; on the desktop
 * host they go to the game's log.
 */
public class FlurryManager {
	public static final FlurryManager instance = new FlurryManager();

	public FlurryEventRecordStatus log(String category, String event) {
		return log(category, event, null);
	}

	/** Flurry's status for the event on Android, null on the desktop host. */
	public FlurryEventRecordStatus log(String category, String event, String label) {
		// Checked first, so that off Android no Flurry method runs. Example: category "menu",
		// event "play" and label "level1" log "menu/play level1".
		if (Gdx.app.getType() != ApplicationType.Android) {
			Gdx.app.log("Flurry", category + "/" + event + (label == null ? "" : " " + label));
			return null;
		}
		// The category always goes in, and the label only when given, so Flurry sees no label key
		// for null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("category", category);
		if (label != null) {
			params.put("label", label);
		}
		return FlurryAgent.logEvent(event, params);
	}
}
