/*
 * Reports one offer tap to the gengine server as a GET whose query carries the offer id, a status
 * and this app's package name. The URL is built when the task is made, on the caller's thread.
 * execute() then sends it in the background and yields the HTTP status code.
 */
package com.ixmelix.gengine.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ixmelix.gengine.control.ControlAllAds;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/* Reports a tap on an offer to the gengine server: GET <server>/click?id=&status=&package= */
public class ClickReportTask extends AsyncTask<String, Void, Integer> {
	private final String url;

	public ClickReportTask(Context context, String id, String status) {
		// appendQueryParameter percent-encodes each value, so an id or status that holds a space
		// or '&' stays intact. If the manifest lookup fails, getServerUrl throws
		// IllegalStateException here, in the constructor.
		url = Uri.parse(ControlAllAds.getServerUrl(context) + "/click").buildUpon()
			.appendQueryParameter("id", id)
			.appendQueryParameter("status", status)
			.appendQueryParameter("package", context.getPackageName())
			.build().toString();
	}

	/* The server's response code, or -1 when it can't be reached */
	@Override
	protected Integer doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Only the status code is taken, and the response body is never read.
			int code = connection.getResponseCode();
			connection.disconnect();
			return code;
		} catch (IOException e) {
			Log.e("ClickReportTask", "click not reported: " + url, e);
			return -1;
		}
	}
}
