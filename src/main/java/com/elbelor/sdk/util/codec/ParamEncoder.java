/*
 * Turns a whole parameter map into one string that can sit in a URL query.
 */
package com.elbelor.sdk.util.codec;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

/**
 * Packs a parameter map into one query value: its JSON text in URL-safe Base64, unpadded.
 */
public final class ParamEncoder {
	public static String encode(Map<String, Object> params) {
		byte[] json = new JSONObject(params).toString().getBytes(Charset.forName("UTF-8"));
		// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on one
		// line.
		return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
