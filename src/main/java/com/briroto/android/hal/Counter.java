package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Reset returns the count to its starting value; increment adds count to it.
 */
public interface Counter extends Common
{
	void acquire();
	void release(final int count);
}
