/*
 * A VideoView subclass that adds nothing beyond a constructor taking a context.
 */
package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {
	public VideoPlayerView(Context context) {
		super(context);
	}
}
