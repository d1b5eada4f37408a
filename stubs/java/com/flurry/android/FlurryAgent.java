// Stand-in for the Flurry analytics SDK, which no registry serves here: it keeps the session state and
// the events it is sent, and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Each logged event as its name and parameters, oldest first. */
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();
    public static String apiKey;
    public static boolean logEnabled;
    public static boolean inSession;

    public static void setLogEnabled(boolean enabled) { logEnabled = enabled; }
    public static void init(Context context, String key) { apiKey = key; }
    public static void onStartSession(Context context, String key) { inSession = true; }
    public static void onEndSession(Context context) { inSession = false; }
    public static void logEvent(String event) { logEvent(event, new HashMap<>()); }

    public static void logEvent(String event, Map<String, String> parameters) {
        events.add(new java.util.AbstractMap.SimpleEntry<>(event, parameters));
    }
}
