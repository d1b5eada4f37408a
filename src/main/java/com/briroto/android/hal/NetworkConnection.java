package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager.
 */
class NetworkConnection implements HalNetwork
{
    private Context context;

    public NetworkConnection(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getNetworkType()
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (null == manager) ? null : manager.getActiveNetworkInfo();
        return ((null != info) && info.isConnected()) ? info.getType() : -1;
    }
}
