/*
 * Builds the parameter map for an analytics event. The constructor snapshots session, identifier,
 * app and device details through initialize(), and setters fill the event fields. buildParams
 * merges both with fixed SDK fields and prefixed user info. Subclasses extend the map by
 * overriding initialize() and buildParams.
 */
package com.elbelor.sdk.request;

import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.SessionManager;
import com.elbelor.sdk.UserInfo;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLorCore;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.system.DeviceDetails;
import com.elbelor.sdk.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class EventRequest extends RequestBase {
    private String eventName;
    private String eventCategory;
    private String eventLabel;
    private String eventValue;
    /**
     * Sent as a nested map, which RequestBase.toJson turns into a JSON object when it is a
     * HashMap.
     */
    private Map<String, String> eventValues;

    private double revenueAmount;
    private String currency;
    private String productId;
    private String orderId;

    private String dspCampaignId;
    private String dspContentId;
    private String referrer;

    private String session;
    private long playDuration = -1L;
    /**
     * Timestamp, session and play duration are fixed when the request is created, not when params
     * are built.
     */
    private String eventTimestamp;
    private String deviceId;
    private boolean trackingLimited = false;
    private String appVersion;
    private String appId;
    private String country;
    private String carrier;

    private String deviceModelName;
    private String deviceOs;
    private String deviceOsVersion;
    private String advertisingId;

    public EventRequest() {
        // initialize() can be overridden and runs inside this constructor, so an override runs
        // before the subclass's own field initializers. Any field with an initializer would lose
        // what the override set in it.
        initialize();
    }

    protected void initialize() {
        this.eventTimestamp = TimeUtil.getTimestamp();
        this.session = SessionManager.getInstance().getSessionKey();
        this.playDuration = SessionManager.getInstance().getPlayDuration();

        // The advertising id is acquired first because the device id is derived from it.
        this.advertisingId = IdentifierManager.getInstance().acquireAdvertisingId();
        this.deviceId = IdentifierManager.getInstance().acquireDeviceId(this.advertisingId);
        this.trackingLimited = IdentifierManager.getInstance().isTrackingLimited();
        this.appVersion = AppInfo.getAppVersion();
        this.appId = AppInfo.getAppId();
        this.country = DeviceDetails.getInstance().getCountry();
        this.carrier = DeviceDetails.getInstance().getCarrier();

        this.deviceModelName = DeviceDetails.getInstance().getModelName();
        this.deviceOs = DeviceDetails.getInstance().getOsName();
        this.deviceOsVersion = DeviceDetails.getInstance().getOsVersion();
    }

    @Override
    public HashMap<String, Object> buildParams(UserInfo userInfo) {
        HashMap<String, Object> params = new HashMap<>();

        // Event and revenue fields are put even when null, so their keys are always present; only
        // eventValues is left out when unset.
        params.put("eventName", eventName);
        params.put("eventCategory", eventCategory);
        params.put("eventLabel", eventLabel);
        params.put("eventValue", eventValue);
        if (eventValues != null) {
            params.put("eventValues", eventValues);
        }
        // revenueAmount is a primitive and is sent as 0.0 when never set.
        params.put("revenueAmount", revenueAmount);
        params.put("currency", currency);
        params.put("productId", productId);
        params.put("dspCampaignId", dspCampaignId);
        params.put("dspContentId", dspContentId);
        params.put("referrer", referrer);
        params.put("orderId", orderId);

        params.put("clientId", ElbeLor.getClientId());
        params.put("session", this.session);
        params.put("playDuration", this.playDuration);
        params.put("eventTimestamp", eventTimestamp);
        params.put("deviceId", deviceId);
        // The flag is inverted on the wire: limited tracking sends "N" and unlimited tracking
        // sends "Y".
        params.put("tracking", trackingLimited ? "N" : "Y");
        params.put("appVersion", appVersion);
        params.put("appId", appId);
        params.put("country", this.country);
        params.put("carrier", carrier);
        params.put("deviceModelName", this.deviceModelName);
        params.put("deviceOs", this.deviceOs);
        params.put("deviceOsVersion", this.deviceOsVersion);
        // The IFA is read when params are built, unlike the other identifiers, which were captured
        // at construction.
        params.put("ifa", IdentifierManager.getInstance().getIfa());
        params.put("sdkType", ElbeLor.SDK_TYPE);
        params.put("sdkVersion", ElbeLor.SDK_VERSION);
        params.put("sdkCoreType", "Android");
        params.put("sdkCoreVersion", "1.3.38");

        // The test key is only added in test mode; otherwise it is absent rather than "N".
        if (ElbeLorCore.isTest()) {
            params.put("test", "Y");
        }

        // User info goes in last with a "userInfo_" prefix, so the key "level" becomes
        // "userInfo_level" and cannot replace a fixed key.
        if (userInfo != null) {
            for (String key : userInfo.keySet()) {
                params.put("userInfo_" + key, userInfo.get(key));
            }
        }

        return params;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setRevenueAmount(double amount) {
        this.revenueAmount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setEventValues(Map<String, String> values) {
        this.eventValues = values;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getDspCampaignId() {
        return dspCampaignId;
    }

    public void setDspCampaignId(String dspCampaignId) {
        this.dspCampaignId = dspCampaignId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setDspContentId(String dspContentId) {
        this.dspContentId = dspContentId;
    }

    @Override
    public String toString() {
        return String.format("category: %s, action(eventName): %s, label: %s, value: %s", eventCategory, eventName, eventLabel, eventValue);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
