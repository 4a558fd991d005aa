/*
 * A session key and start time fixed when the class first loads; play duration is the milliseconds
 * elapsed since then, by wall clock.
 */
package com.elbelor.sdk;

import java.util.UUID;

public final class SessionManager {
	private static final SessionManager instance = new SessionManager();
	private final String sessionKey = UUID.randomUUID().toString();
	private final long startedAt = System.currentTimeMillis();

	public static SessionManager getInstance() {
		return instance;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public long getPlayDuration() {
		return System.currentTimeMillis() - startedAt;
	}
}
