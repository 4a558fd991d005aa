package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows an MRAID creative.
 */
public class MraidView extends WebView {
    public MraidView(Context context) {
        super(context);
    }
}
