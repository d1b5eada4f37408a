package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * The device's network connection.
 */
public interface HalNetwork extends Identity
{
    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or -1 when none is connected.
     */
    int getNetworkType();
}
