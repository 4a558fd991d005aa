/*
 * It has a single method, so callers can pass it as a lambda.
 */
package com.elbelor.sdk.ad.adapter;

import android.content.Context;

/**
 * The caller's hook: an adapter that cannot serve a placement hands it on here.
 */
public interface AdCallbacks {
	void passToNextNetwork(Context context, String placement);
}
