/*
 * Stores and reads strings in a private SharedPreferences file named by PREFS_NAME. Writes and
 * removals commit before returning, and the save, created and anyText flags are not consulted.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesKeyChain implements PrefsReader
{
    public static final String PREFS_NAME = "com.briroto.android.v2.keychain";

    private SharedPreferences prefs;

    public PreferencesKeyChain(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean putString(String key, String value, boolean save)
    {
        boolean result = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes before returning, but the reported true does not depend on its outcome.
        editor.commit();
        result = true;
        return result;
    }

    @Override
    public String getString(String key, boolean created)
    {
        // Gives null for a key that was never stored or has been removed.
        return prefs.getString(key, null);
    }

    @Override
    public boolean remove(String key, boolean anyText)
    {
        boolean result = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
        result = true;
        return result;
    }
}
