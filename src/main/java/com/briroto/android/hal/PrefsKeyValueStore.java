package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store over a private SharedPreferences file; HalFactory.createKeyValueStore
 * hands it only the context, so every store shares one file.
 */
class PrefsKeyValueStore implements KeyValueStore
{
    public static final String PREFS_NAME = "com.briroto.android.v2.store";

    private SharedPreferences prefs;

    public PrefsKeyValueStore(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void remove(String key)
    {
        prefs.edit().remove(key).commit();
    }

    @Override
    public void putLong(String key, long value)
    {
        prefs.edit().putLong(key, value).commit();
    }

    @Override
    public void putString(String key, String value)
    {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public long getLong(String key, long defaultValue)
    {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue)
    {
        return prefs.getString(key, defaultValue);
    }
}
