/*
 * Sends analytics events to Flurry and builds dotted event names for common UI, navigation,
 * purchase and social actions. The static API key is shared by all instances and must be set
 * through setApiKey before construction, because the constructor passes it to FlurryAgent.init.
 * Start and stop then open and close a Flurry session for the stored context. Bundled parameters
 * are flattened to string maps before logging.
 */
package com.renrovel.libs.HWUtil.flurry;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.renrovel.libs.HWUtil.analytics.AnalyticsSink;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics implements AnalyticsSink {
    public static final String NAME = "FlurryAnalytics";
    /**
     * Package-visible static key read by both the constructor and start; it stays null if
     * setApiKey was never called.
     */
    static String apiKey;
    private static final String UI_ACTION = "ui_action";
    private static final String PURCHASE_ACTION = "purchase_action";
    private static final String SOCIAL_ACTION = "social_action";
    private static final String NAVIGATION = "navigation";
    private Context context;

    public static void setApiKey(String apiKey) {
        FlurryAnalytics.apiKey = apiKey;
    }

    public FlurryAnalytics(Context context) {
        this.context = context;

        // init
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this.context, apiKey);

    }

    /**
     * Joins the three parts with dots, e.g. ("ui_action", "page_open", "settings") gives
     * "ui_action.page_open.settings".
     */
    private String formatEventName(String baseEvent, String category, String event) {
        return String.format("%s.%s.%s", baseEvent, category, event);
    }

    @Override
    public void start() {
        FlurryAgent.onStartSession(context, apiKey);
    }

    @Override
    public void stop() {
        FlurryAgent.onEndSession(context);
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
        FlurryAgent.logEvent(s);
    }

    @Override
    public void logEvent(String s, Bundle bundle) {
        // create map
        Map<String, String> params = new HashMap<>();

        // The bundle must be non-null, since its key set is read directly.
        for (String key : bundle.keySet()) {

            // Each value must be non-null because it is converted with toString; a number 5
            // arrives as "5", and any other object arrives as its toString text.
            params.put(key, bundle.get(key).toString());
        }

        // call
        FlurryAgent.logEvent(s, params);
    }

    /**
     * @param eventBaseName
     */
    public void logCommonAction(String eventBaseName) {
        // ui_action.common.eventBaseName
        FlurryAgent.logEvent(formatEventName(UI_ACTION, "common", eventBaseName));
    }

    /**
     * @param name
     */
    public void logButtonTap(String name) {
        // ui_action.button_tap.name
        FlurryAgent.logEvent(formatEventName(UI_ACTION, "button_tap", name));
    }

    /**
     * @param name
     */
    public void logPageOpen(String name) {
        // ui_action.page_open.name
        FlurryAgent.logEvent(formatEventName(UI_ACTION, "page_open", name));
    }

    /**
     * @param name
     */
    public void logNavigation(String name) {
        // navigation.common.name
        FlurryAgent.logEvent(formatEventName(NAVIGATION, "common", name));
    }

    /**
     * @param name
     */
    public void logPurchaseAction(String name) {
        // purchase_action.common.name
        FlurryAgent.logEvent(formatEventName(PURCHASE_ACTION, "common", name));
    }

    /**
     * @param name
     */
    public void logSocialAction(String name) {
        // social_action.common.name
        FlurryAgent.logEvent(formatEventName(SOCIAL_ACTION, "common", name));
    }
}
