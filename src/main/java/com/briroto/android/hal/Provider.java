package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * The listener receives identity changes after start.
 */
public interface Provider extends Common
{
	void start();
	void setListener(IdentityListener listener);
	void setState(boolean open, int source);
	Identity getIdentity();
}
