package com.briroto.android.request;

import com.briroto.android.hal.Provider;
import com.briroto.android.hal.WifiNetwork;

/**
 * The receiver of Wi-Fi state: the members WifiMonitor implements.
 */
public interface WifiListener
{
    void setModel(HandoffTarget model);

    void setListener(BrirotoSession session);

    void show();

    void setVisible(boolean visible);

    Provider getView();

    void onConnected(WifiNetwork network);

    void onDisconnected(WifiNetwork network);
}
