/*
 * Wraps the "gengine" SharedPreferences file, storing every value as a string.
 */
package com.ixmelix.gengine.Ulti;

import android.content.Context;
import android.content.SharedPreferences;

/* The popup's stored values, kept as strings */
public class Preferences {
	private final SharedPreferences sp;

	public Preferences(Context context) {
		sp = context.getSharedPreferences("gengine", Context.MODE_PRIVATE);
	}

	/* "0" when the key was never stored */
	public String get(String key) {
		return get(key, "0");
	}

	public String get(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public void put(String key, String value) {
		// apply() writes to disk in the background, but later reads through this object see the
		// new value at once.
		sp.edit().putString(key, value).apply();
	}
}
