package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * The view that plays a video interstitial.
 */
public class VideoPlayerView extends VideoView {
    public VideoPlayerView(Context context) {
        super(context);
    }
}
