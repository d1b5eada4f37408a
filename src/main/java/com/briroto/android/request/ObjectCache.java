/*
 * String-keyed store of Identity values; the default cache method is another name for put.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface ObjectCache extends Identity, Result
{
    Identity get(String key);

    void clear();

    void put(String key, Identity value);

    void remove(String key);

    default void cache(String key, Identity value)
    {
        put(key, value);
    }
}
