package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Start (re)schedules the task to run on its interval; cancel stops it.
 */
public interface TaskHandle extends Common
{
	void start();
	void cancel();
}
