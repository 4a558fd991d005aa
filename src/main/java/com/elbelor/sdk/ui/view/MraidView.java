/*
 * A plain WebView subclass that adds only a constructor taking a context.
 */
package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.webkit.WebView;

public class MraidView extends WebView {
	public MraidView(Context context) {
		super(context);
	}
}
