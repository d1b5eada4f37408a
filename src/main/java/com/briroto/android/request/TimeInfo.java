/*
 * Identity exposing a validity flag, a string key and value, and a long time.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface TimeInfo extends Identity {
    public boolean isValid();

    public String getKey();

    public String getValue();

    public long getTime();

}
