/*
 * Subclasses supply buildParams, and toJson wraps that map in a JSONObject after replacing each
 * HashMap value with a nested JSONObject; other Map types are left to the JSONObject constructor.
 */
package com.elbelor.sdk.request;

import com.elbelor.sdk.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class RequestBase {
    int retryCount = 0;

    public final JSONObject toJson(UserInfo userInfo) {
        HashMap<String, Object> events = buildParams(userInfo);
        HashMap<String, Object> childJson;
        Object value;

        for (String key : events.keySet()) {
            value = events.get(key);
            if (value instanceof HashMap) {
                childJson = (HashMap<String, Object>) value;
                JSONObject jsonObject = new JSONObject(childJson);

                // Replacing the value of an existing key is not a structural change, so doing it
                // during keySet iteration is allowed.
                events.put(key, jsonObject);
            }
        }

        return new JSONObject(events);
    }

    public abstract HashMap<String, Object> buildParams(UserInfo userInfo);
}
