/*
 * Typed get and put over the app's default SharedPreferences. Each put calls apply(), which
 * updates memory at once and writes to disk in the background; each get returns the given default
 * when the key is absent.
 */
package com.renrovel.glass.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
    private final Context context;
    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException, as with each getter here.
     */
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }


    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Stores the constant's name(), so value must not be null.
     */
    public <T extends Enum> void putEnum(String key, T value) {
        preferences.edit().putString(key, value.name()).apply();
    }

    /**
     * Returns defaultValue when nothing is stored; otherwise resolves the name through
     * defaultValue's class, so defaultValue must then be non-null, and a stored name with no
     * matching constant makes Enum.valueOf throw IllegalArgumentException.
     */
    public <T extends Enum> T getEnum(String key, T defaultValue) {
        String name = preferences.getString(key, null);
        if (name != null)
            //noinspection unchecked
            return (T) Enum.valueOf(defaultValue.getClass(), name);
        else
            return defaultValue;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
