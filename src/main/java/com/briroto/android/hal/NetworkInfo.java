package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The type of the device's active network.
 */
public class NetworkInfo
{
    /**
     * The ConnectivityManager type of the active network, or -1 when none is up or known.
     */
    public static int currentType()
    {
        Context context = PlatformContext.getSharedContext();
        if (null == context)
        {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = (null == manager) ? null : manager.getActiveNetworkInfo();
        return ((null != info) && info.isConnectedOrConnecting()) ? info.getType() : -1;
    }
}
