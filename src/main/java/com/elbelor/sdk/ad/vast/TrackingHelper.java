/*
 * Sends VAST tracking beacons: each URL is wrapped in a UrlRequest, given common timing
 * parameters, and queued on the shared EventQueue. fireTracking is the common path. fireAdEvent
 * and fireBaseEvent only choose which Tracking objects to pass to it, and the plain URL methods
 * skip the fired-flag check. fireClickTrackings queues every click tracking URL and then opens the
 * first click-through.
 */
package com.elbelor.sdk.ad.vast;

import android.content.Context;

import com.elbelor.sdk.EventQueue;
import com.elbelor.sdk.request.EventRequest;
import com.elbelor.sdk.request.UrlRequest;
import com.elbelor.sdk.util.BrowserUtil;
import com.elbelor.sdk.util.StringUtil;
import com.elbelor.sdk.util.TimeUtil;
import com.elbelor.sdk.util.codec.ParamEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class TrackingHelper {

    /**
     * Click trackings are queued even when there is no click-through. The result is true only when
     * a click-through was handed to the browser.
     */
    public static boolean fireClickTrackings(Context context, VastCreative creative, int currentTime) {
        if (creative == null) {
            return false;
        }

        for (String clickTracking : creative.clickTrackings) {
            UrlRequest req = new UrlRequest(clickTracking);
            appendTimingParams(req, currentTime);

            EventQueue.getInstance().addEvent(req, "clickTracking(" + clickTracking + ")");
        }

        if (!creative.clickThroughs.isEmpty()) {
            BrowserUtil.openUrl(context, creative.clickThroughs.get(0), null);
            return true;
        }

        return false;
    }

    public static void fireAdEvent(Context context, VastAdElement ad, Tracking.Event type, int currentTime) {
        if (ad == null) {
            return;
        }

        Tracking tracking = null;
        // Impression and viewable impression come from dedicated fields, while other events come
        // from the eventTrackings map. A missing entry yields null, which fireTracking ignores.
        if (type.equals(Tracking.Event.Impression)) {
            tracking = ad.impressionTracking;
        } else if (type.equals(Tracking.Event.ViewableImpression)) {
            tracking = ad.viewableTracking;
        } else {
            tracking = ad.eventTrackings.get(type);
        }

        fireTracking(context, tracking, currentTime);
    }

    public static void fireBaseEvent(Context context, VastCreative creative, Tracking.Event type, int currentTime) {
        if (creative == null) {
            return;
        }

        for (Tracking tracking : creative.getTrackings(type)) {
            fireTracking(context, tracking, currentTime);
        }
    }

    public static void fireTracking(Context context, Tracking tracking, int currentTime) {
        if (tracking == null || StringUtil.isEmpty(tracking.content)) {
            return;
        }

        // don't fire tracking over twice
        if (tracking.fired && tracking.isTrackable()) {
            return;
        }
        // The fired flag blocks a repeat only when isTrackable is true; other trackings can fire
        // again.
        tracking.fired = true;

        UrlRequest req = new UrlRequest(tracking.content);
        appendTimingParams(req, currentTime);

        EventQueue.getInstance().addEvent(req, "eventTracking(" + tracking.event.toString() + ", " + tracking.content + ")");
    }

    public static void fireTrackingUrl(Context context, String trackingUrl, int currentTime) {
        if (StringUtil.isNotEmpty(trackingUrl)) {
            UrlRequest req = new UrlRequest(trackingUrl);
            appendTimingParams(req, currentTime);

            EventQueue.getInstance().addEvent(req, "eventTracking(" + trackingUrl + ")");
        }
    }

    public static void fireTrackingUrlWithReason(Context context, String trackingUrl, int currentTime, int errorCode) {

        if (StringUtil.isNotEmpty(trackingUrl)) {
            // The code is appended as a literal "&reason=" query parameter. For example, code 405
            // on ".../err?id=7" gives ".../err?id=7&reason=405", after which timing parameters are
            // added as usual.
            fireTrackingUrl(context, trackingUrl + "&reason=" + errorCode, currentTime);
        }
    }

    private static void appendTimingParams(UrlRequest req, int currentTime) {
        EventRequest commonParams = new EventRequest();
        req.addParam("vpAllParameters", ParamEncoder.encode(commonParams.buildParams(null)));

        try {
            // UTF-8 is a charset every Java platform must support, so the ignored catch is not
            // reached in practice.
            req.addParam("vpEventTimestamp", URLEncoder.encode(TimeUtil.getTimestamp(), "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }

        // Play time is sent in whole seconds. For example, 29984 ms becomes 29.
        req.addParam("vpCurrentPlayTime", currentTime / 1000);
    }
}
