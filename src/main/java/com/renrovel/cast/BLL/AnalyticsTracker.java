package com.renrovel.cast.BLL;

import android.content.Context;
import android.os.Bundle;

import com.renrovel.libs.HWUtil.analytics.AnalyticsSink;

/**
 * The app's events, logged through every sink registered with the tracker. HCApplication puts the
 * one instance in the data context under CONTEXT_KEY.
 */
public class AnalyticsTracker extends com.renrovel.libs.HWUtil.analytics.AnalyticsTracker {

    public AnalyticsTracker(Context context) {
        super(context);
    }

    public void trackAppLaunch(boolean fromPush) {
        Bundle data = new Bundle();
        data.putBoolean("from_push", fromPush);
        log("app_launch", data);
    }

    public void trackNavigationStarted(String type) {
        log("navigation_started", one("type", type));
    }

    public void trackNavigationFinishedAutomatically(boolean automatically, double kilometers) {
        Bundle data = new Bundle();
        data.putBoolean("automatically", automatically);
        data.putDouble("distance_km", kilometers);
        log("navigation_finished", data);
    }

    public void trackSearchByAddress() {
        log("search_by_address", new Bundle());
    }

    public void trackSearchByPoi() {
        log("search_by_poi", new Bundle());
    }

    public void trackMessageSent(String channel, String type) {
        Bundle data = one("channel", channel);
        data.putString("type", type);
        log("message_sent", data);
    }

    public void trackPushAction(String action) {
        log(action, new Bundle());
    }

    public void trackMusicLaunch(String provider) {
        log("music_launch", one("provider", provider));
    }

    public void trackCallStart() {
        log("call_start", new Bundle());
    }

    private static Bundle one(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        return data;
    }

    private void log(String event, Bundle data) {
        for (AnalyticsSink sink : trackers.values()) {
            sink.logEvent(event, data);
        }
    }
}
