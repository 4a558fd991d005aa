/*
 * Holds the settings and references for one video interstitial as public mutable fields with no
 * methods, so any code holding an instance reads and writes them directly.
 */
package com.elbelor.sdk;

import android.content.Context;

import com.elbelor.sdk.ad.vast.LinearAd;
import com.elbelor.sdk.ui.view.MraidView;
import com.elbelor.sdk.ui.view.VideoPlayerView;

import java.lang.ref.WeakReference;

public class VideoInterstitialInfo {
    public String placement;
    /**
     * The listeners, context and MRAID view are held weakly, so get() can return null once they
     * are collected, and each use must check for it.
     */
    public WeakReference<VideoAdListener> videoAdListenerRef;
    public WeakReference<VPAdView.VideoListener> videoDisplayListenerRef;
    public WeakReference<Context> contextFromRef;
    public WeakReference<MraidView> mraidViewRef;

    public LinearAd linearAd;

    public String videoUrl;
    public String vastErrorUri;
    public String landingUrl;
    public boolean startMuted;
    public int skipAfter = 0;
    public boolean closeOnComplete = true;
    public boolean closeOnCancel = false;
    public boolean closeOnAbort = false;

    public int rewardAmount = 0;
    public String rewardName;
    public String contentSeq;
    public String videoWatchAsk;

    public String vastAdId;
    public int rotatedAngle = 0;

    public boolean rotationLocked;
    public boolean blockPause;
    public boolean blockBackKey;
    public boolean isDownload = false;

    public VideoPlayerView playerView;
}
