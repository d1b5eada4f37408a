package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Reschedule runs the task again on its schedule; cancel stops it.
 */
public interface TaskHandle extends Common
{
	void reschedule();
	void cancel();
}
