/*
 * Static helpers for the popup: they read asset images, either scaled or only their sizes, pull a
 * query parameter out of a URL, and list the installed package names. Every asset read goes
 * through decode(), which yields null on any IOException.
 */
package com.ixmelix.gengine.Ulti;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Utils {
	/* An asset image scaled to width x height, or null when it can't be read */
	public static Bitmap loadAssetBitmap(Context context, String path, int width, int height) {
		Bitmap bitmap = decode(context, path, null);
		// The last argument asks for filtering while scaling.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static int getAssetWidth(Context context, String path) {
		return bounds(context, path).outWidth;
	}

	public static int getAssetHeight(Context context, String path) {
		return bounds(context, path).outHeight;
	}

	private static BitmapFactory.Options bounds(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without building
		// a bitmap, so decode returns null here and only the options carry the result.
		options.inJustDecodeBounds = true;
		decode(context, path, options);
		return options;
	}

	private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
		// try-with-resources closes the asset stream whether or not decoding works.
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/* The URL's query parameter, or fallback when the URL has none of that name */
	public static String getUrlParameter(String url, String name, String fallback) {
		Uri uri = Uri.parse(url);
		String value = uri.isHierarchical() ? uri.getQueryParameter(name) : null;
		return value == null ? fallback : value;
	}

	/* The package names of the apps installed on this device */
	public static ArrayList<String> getPackageNames(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		// Flag 0 asks for bare PackageInfo entries, since only packageName is read.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
