/*
 * Stand-in for the AppNexus SDK, which no registry serves: the members this project calls. An
 * ad whose placement id is set loads, one without fails, each on the main thread.
 */
package com.appnexus.opensdk;

public interface AdListener {
    void onAdLoaded(AdView adView);

    void onAdRequestFailed(AdView adView, ResultCode resultCode);

    void onAdExpanded(AdView adView);

    void onAdCollapsed(AdView adView);

    void onAdClicked(AdView adView);
}
