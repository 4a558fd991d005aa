/*
 * Builds a GET URL by appending each added parameter to the base URL in the order it was added.
 * getUrl() rebuilds the string on every call, so parameters added after one call show up in the
 * next.
 */
package com.elbelor.sdk.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET of a given URL, with parameters appended to its query. Values go in as given, so a
 * caller encodes any value that needs it.
 */
public class UrlRequest {
	private final String url;
	/**
	 * A LinkedHashMap keeps insertion order, and a repeated key replaces its value but keeps its
	 * first position.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public UrlRequest(String url) {
		this.url = url;
	}

	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	public String getUrl() {
		StringBuilder sb = new StringBuilder(url);
		// Example: base "a?x=1" with b=2 gives "a?x=1&b=2", while base "a" gives "a?b=2".
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, Object> param : params.entrySet()) {
			sb.append(separator).append(param.getKey()).append('=').append(param.getValue());
			separator = '&';
		}
		return sb.toString();
	}
}
