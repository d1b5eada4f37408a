package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Watches the Wi-Fi network; the listener hears of connects and disconnects once it is set.
 */
public interface Provider extends Common
{
	void setListener(IdentityListener listener);
	void stop();
	void setState(boolean open, int source);
	WifiNetwork getNetwork();
}
