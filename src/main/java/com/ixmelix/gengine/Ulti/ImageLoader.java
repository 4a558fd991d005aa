/*
 * Downloads images by URL on a shared pool of two threads and posts each decoded bitmap back to
 * its ImageView.
 */
package com.ixmelix.gengine.Ulti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Loads images from their URLs off the UI thread */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader shares these two threads, and further loads queue behind them.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * The context is neither kept nor used.
	 */
	public ImageLoader(Context context) {
	}

	/* Downloads the image, then sets it on the view from the UI thread */
	public void load(ImageView view, String url) {
		executor.execute(() -> {
			try {
				InputStream in = new URL(url).openStream();
				// decodeStream gives null for data that is not an image, and the view is then
				// handed null.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// view.post runs the update on the view's UI thread.
				view.post(() -> view.setImageBitmap(bitmap));
			} catch (IOException e) {
				Log.e("ImageLoader", "no image at " + url, e);
			}
		});
	}
}
