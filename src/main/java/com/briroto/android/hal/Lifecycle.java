package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Contract with two calls: start begins and stop ends.
 */
public interface Lifecycle extends Common
{
	void lock();
	void unlock();
}
