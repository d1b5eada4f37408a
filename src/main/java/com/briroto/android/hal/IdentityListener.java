package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Called once per identity as it is added or removed.
 */
public interface IdentityListener extends Common
{
	void onAdded(Identity identity);
	void onRemoved(Identity identity);
}
