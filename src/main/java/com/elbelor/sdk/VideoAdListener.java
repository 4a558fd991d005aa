package com.elbelor.sdk;

/**
 * The app's listener for one video interstitial.
 */
public interface VideoAdListener {
}
