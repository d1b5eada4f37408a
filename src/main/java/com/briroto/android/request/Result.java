package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Objects a command channel keeps by key, such as decoded avatars under their invite URI.
 */
public interface Result
{
    Identity get(String key);

    void cache(String key, Identity value);
}
