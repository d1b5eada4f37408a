/*
 * Sends events and user-profile updates to Mixpanel. The static token is read when start obtains
 * the MixpanelAPI instance, so setToken must be called before start. Start must in turn precede
 * every other call except getDistinctId, which returns null until then. Bundle parameters keep
 * their original value types, while map-based tracking wraps the properties in a JSONObject.
 */
package com.renrovel.libs.HWUtil.mixpanel;

import android.content.Context;
import android.os.Bundle;

import com.renrovel.libs.HWUtil.analytics.AnalyticsSink;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MixpanelAnalytics implements AnalyticsSink {
    public static final String NAME = "MixpanelAnalytics";
    private static String token;
    /**
     * Static ID used only by identifyPeopleWithDistinctId; it is independent of the ID Mixpanel
     * reports through getDistinctId.
     */
    private static String distinctId;
    private MixpanelAPI mixpanel;
    private Context context;

    /**
     * @param context
     */
    public MixpanelAnalytics(Context context) {
        this.context = context;
    }

    /**
     * @param token
     */
    public static void setToken(String token) {
        MixpanelAnalytics.token = token;
    }

    /**
     * @param distinctId
     */
    public static void setDistinctId(String distinctId) {
        MixpanelAnalytics.distinctId = distinctId;
    }

    public String getDistinctId() {
        return mixpanel != null ? mixpanel.getDistinctId() : null;
    }

    @Override
    public void start() {
        mixpanel = MixpanelAPI.getInstance(context, token);
    }

    @Override
    public void stop() {
        // stub
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void flush() {
        mixpanel.flush();
    }

    @Override
    public void logEvent(String s) {
        mixpanel.track(s);
    }

    @Override
    public void logEvent(String s, Bundle bundle) {
        // init map
        Map<String, Object> params = new HashMap<>();

        // The bundle must be non-null. Values are copied as they are, so numbers and booleans keep
        // their types in the tracked properties.
        for (String key : bundle.keySet()) {
            // convert to object
            params.put(key, bundle.get(key));
        }

        // call
        mixpanel.trackMap(s, params);
    }

    /**
     * @param eventName
     * @param properties
     */
    public void trackEvent(String eventName, Map<String, ?> properties) {
        mixpanel.track(eventName, new JSONObject(properties));
    }

    /**
     * @param properties
     */
    public void trackPremiumPurchase(Map<String, ?> properties) {
        // The event name is fixed as premium_purchase_success, and the properties are sent as its
        // JSON payload.
        mixpanel.track("premium_purchase_success", new JSONObject(properties));
    }

    public void identify() {
        // Identifies with the distinct ID Mixpanel already holds, so the ID in use does not
        // change.
        mixpanel.identify(mixpanel.getDistinctId());
    }

    public void identifyPeople() {
        mixpanel.getPeople().identify(mixpanel.getDistinctId());
    }

    /**
     * @param property
     * @param value
     */
    public void setPeopleProperty(String property, String value) {
        mixpanel.getPeople().set(property, value);
    }

    /**
     * @param property
     * @param value
     */
    public void setPeopleProperty(String property, int value) {
        mixpanel.getPeople().set(property, new Integer(value));
    }

    /**
     * @param property
     * @param value
     */
    public void incrementPeopleProperty(String property, int value) {
        mixpanel.getPeople().increment(property, value);
    }

    /**
     * @param revenue
     */
    public void trackCharge(float revenue) {
        // Records the revenue with no extra properties.
        mixpanel.getPeople().trackCharge(revenue, null);
    }

    public void identifyPeopleWithDistinctId() {
        // Uses the static ID from setDistinctId, which is null if it was never set.
        mixpanel.getPeople().withIdentity(distinctId);
    }
}
