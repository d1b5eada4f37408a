/*
 * Sends analytics events to Google Analytics as category, action and label events. The static
 * tracking ID is read only when start creates the tracker, so setTrackingId must come before
 * start. Start must also run before any logging method, because every one of them sends through
 * that tracker. Plain events all go under ui_action/common with the event name as label, and a
 * bundle contributes at most one numeric value. The helper methods map UI, navigation, purchase,
 * social and cloud actions onto fixed category and action pairs.
 */
package com.renrovel.libs.HWUtil.googleanalytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrovel.libs.HWUtil.analytics.AnalyticsSink;

public class GoogleAnalyticsTracker implements AnalyticsSink {
    public static final String NAME = "GoogleAnalytics";
    private static final String UI_ACTION = "ui_action";
    private static final String PURCHASE_ACTION = "purchase_action";
    private static final String SOCIAL_ACTION = "social_action";
    private static final String NAVIGATION = "navigation";
    /**
     * Static, so one ID serves every instance; changing it affects only trackers created by later
     * start calls.
     */
    private static String trackingId;
    /**
     * Null until start; each start call asks GoogleAnalytics for a new tracker and replaces this
     * one.
     */
    private Tracker tracker;
    private Context context;

    public static void setTrackingId(String trackingId) {
        GoogleAnalyticsTracker.trackingId = trackingId;
    }

    public GoogleAnalyticsTracker(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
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
        // stub
    }

    @Override
    public void logEvent(String s) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(UI_ACTION)
                .setAction("common")
                .setLabel(s)
                .build());
    }

    @Override
    public void logEvent(String s, Bundle bundle) {
        // take first numeric parametr and make event
        if (bundle != null && bundle.size() > 0) {
            // Only the value under whichever key the bundle's key set yields first is examined;
            // all other keys are ignored.
            Object value = bundle.get(((String)bundle.keySet().toArray()[0]));

            // If that value is not a Number, no event is sent at all, not even the plain one
            // without a value.
            if (value instanceof Number) {
                // Fractions are truncated by longValue, e.g. 4.9 is sent as 4. The event uses the
                // same category, action and label as the plain logEvent.
                long p = ((Number)value).longValue();

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(UI_ACTION)
                        .setAction("common")
                        .setLabel(s)
                        .setValue(p)
                        .build());
            }
        } else {
            // A null or empty bundle falls back to the plain event with no value.
            logEvent(s);
        }
    }

    /**
     * @param eventBaseName
     */
    public void logCommonAction(String eventBaseName) {
        // ui_action / common / eventBaseName
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(UI_ACTION)
                .setAction("common")
                .setLabel(eventBaseName)
                .build());
    }

    /**
     * @param name
     */
    public void logButtonTap(String name) {
        // ui_action / button_tap / name
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(UI_ACTION)
                .setAction("button_tap")
                .setLabel(name)
                .build());
    }

    /**
     * @param name
     */
    public void logPageOpen(String name) {
        // ui_action / page_open / name
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(UI_ACTION)
                .setAction("page_open")
                .setLabel(name)
                .build());
    }

    /**
     * @param name
     */
    public void logNavigation(String name) {
        // navigation / common / name
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(NAVIGATION)
                .setAction("common")
                .setLabel(name)
                .build());
    }

    /**
     * @param name
     */
    public void logPurchaseAction(String name) {
        // purchase_action / common / name
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(PURCHASE_ACTION)
                .setAction("common")
                .setLabel(name)
                .build());
    }

    /**
     * @param name
     */
    public void logSocialAction(String name) {
        // social_action / common / name
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(SOCIAL_ACTION)
                .setAction("common")
                .setLabel(name)
                .build());
    }

    /**
     * Sends social_action / cloud / eventBaseName
     * @param eventBaseName
     */
    public void logCloudAction(String eventBaseName) {
        // Differs from logSocialAction only in the action, which is cloud instead of common.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(SOCIAL_ACTION)
                .setAction("cloud")
                .setLabel(eventBaseName)
                .build());
    }
}
