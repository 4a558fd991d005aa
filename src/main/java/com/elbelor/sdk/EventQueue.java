/*
 * Sends a GET to each queued URL on one background thread, in the order the URLs were added, and
 * logs the response code or the failure. Only the status is read, never the body.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.request.UrlRequest;
import com.elbelor.sdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends queued requests one at a time, in order, on a background thread.
 */
public final class EventQueue {
	private static final EventQueue instance = new EventQueue();
	/**
	 * With a single thread, one slow request delays every later one, by up to the 10-second
	 * connect and read timeouts.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static EventQueue getInstance() {
		return instance;
	}

	public void addEvent(UrlRequest request, String description) {
		executor.execute(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// getResponseCode is the call that actually connects and sends the request.
				Logger.debug("EventQueue", description + " -> " + connection.getResponseCode());
				connection.disconnect();
			} catch (IOException e) {
				Logger.e("EventQueue", description + " failed: " + e);
			}
		});
	}
}
