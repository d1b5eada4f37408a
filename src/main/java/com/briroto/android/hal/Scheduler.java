package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * The interval is a delay before the listener is called.
 */
public interface Scheduler extends Common
{
	void cancelAll();
	void schedule(long interval, EventListener listener);
}
