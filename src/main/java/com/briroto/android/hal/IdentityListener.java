package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Told when the monitored Wi-Fi network connects or disconnects.
 */
public interface IdentityListener extends Common
{
	void onConnected(WifiNetwork network);
	void onDisconnected(WifiNetwork network);
}
