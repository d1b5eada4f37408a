package com.renrovel.glass.model.radio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A station as the radio lists give it (a JSON object with at least "url"); its string form is
 * that JSON, which fromString reads back.
 */
public class RadioStation {

    public boolean favorite;

    private final JSONObject json;

    public RadioStation(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null for text that is not a station's JSON.
     */
    public static RadioStation fromString(String text) {
        try {
            return new RadioStation(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUrl() {
        return json.optString("url");
    }

    /**
     * Stations are the same when their addresses match, ignoring case, as favorites are matched.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof RadioStation && getUrl().equalsIgnoreCase(((RadioStation) other).getUrl());
    }

    @Override
    public int hashCode() {
        return getUrl().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
