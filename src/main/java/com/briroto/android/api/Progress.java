package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Time;
import com.briroto.android.core.Timeline;

/**
 * Start and end times are kept as separate timelines.
 */
public interface Progress extends Identity
{
	int getCount();
	Timeline<Time> getStartTimes();
	Timeline<Time> getEndTimes();
	int getState();
}
