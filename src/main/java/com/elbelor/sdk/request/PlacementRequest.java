/*
 * Extends the event request into an ad placement request. The constructor records placement, size,
 * count, orientation and screen resolution. initialize() adds network, charsets, output format and
 * a time-based cache buster, and buildParams layers these onto the event map. buildStringParams
 * flattens the result to string values.
 */
package com.elbelor.sdk.request;

import android.content.Context;
import android.graphics.Point;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.UserInfo;
import com.elbelor.sdk.system.DisplayInfo;
import com.elbelor.sdk.system.NetworkInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PlacementRequest extends EventRequest {
    private String placement;
    private AdDimension placementSize;
    private String orientation;
    private String resolutionWidth;
    private String resolutionHeight;
    private String network;
    /**
     * The initial value 1 never lasts, since the constructor assigns count after the field
     * initializers run.
     */
    private int count = 1;

    private String inputCharset;
    private String outputCharset;
    private String outputFormat;
    private String cacheBuster;

    public PlacementRequest(Context context, String placement, AdDimension placementSize, int count) {
        super();
        this.placement = placement;
        this.placementSize = placementSize;
        this.count = count;
        this.orientation = DisplayInfo.getOrientation(context);

        // width is always the longer side of the screen
        Point screenSize = DisplayInfo.getScreenSize(context);
        // A 1080 by 1920 screen gives resolutionWidth "1920" and resolutionHeight "1080" in either
        // orientation.
        int longer = Math.max(screenSize.x, screenSize.y);
        int shorter = Math.min(screenSize.x, screenSize.y);
        this.resolutionWidth = String.valueOf(longer);
        this.resolutionHeight = String.valueOf(shorter);
    }

    @Override
    protected void initialize() {
        super.initialize();

        this.network = NetworkInfo.getCurrentNetwork().toString();
        this.inputCharset = "UTF-8";
        this.outputCharset = "UTF-8";
        this.outputFormat = "xml";
        // Uses the current time in milliseconds, so each request carries a different dummy value.
        this.cacheBuster = String.format(Locale.getDefault(), "%d", System.currentTimeMillis());
    }

    @Override
    public HashMap<String, Object> buildParams(UserInfo userInfo) {
        HashMap<String, Object> params = super.buildParams(userInfo);

        params.put("ver", "3.0");
        params.put("orientation", orientation);
        params.put("network", network);
        params.put("output", outputFormat);
        params.put("inchar", inputCharset);
        params.put("outchar", outputCharset);
        params.put("dummy", cacheBuster);
        params.put("placement", placement);
        params.put("resolutionWidth", resolutionWidth);
        params.put("resolutionHeight", resolutionHeight);
        // placementSize must not be null here, or building the params throws.
        params.put("placementWidth", placementSize.getPlacementWidth());
        params.put("placementHeight", placementSize.getPlacementHeight());
        params.put("count", count);

        return params;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(getEventName()).append(" : ").append(getEventValue()).append(", ").append(getDspCampaignId());

        return sb.toString();
    }

    /**
     * Builds from a copy of the user info, then turns every value into a string. Maps such as
     * eventValues become JSON text and strings pass through. All other values go through
     * String.valueOf, so null becomes "null" and an unset revenue becomes "0.0".
     */
    public HashMap<String, String> buildStringParams(HashMap<String, String> userInfo) {
        HashMap<String, Object> events = buildParams(UserInfo.copy(userInfo));
        HashMap<String, String> params = new HashMap<>();
        Map<String, Object> childJson;
        String key;
        Object value;

        for(Map.Entry<String, Object> entry : events.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (value instanceof Map) {
                childJson = (Map<String, Object>) value;
                JSONObject jsonObject = new JSONObject(childJson);

                params.put(key, jsonObject.toString());
            } else if (value instanceof String) {
                params.put(key, (String) value);
            } else {
                params.put(key, String.valueOf(value));
            }
        }

        return params;
    }
}
