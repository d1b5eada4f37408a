package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Each boolean flag widens the call to cover sibling entries of the key.
 */
public interface PrefsReader extends Common
{
    String getString(String key, boolean onlyKeys);
    boolean putString(String key, String value, boolean removeSiblings);
    boolean remove(String key, boolean removeSiblings);
}
