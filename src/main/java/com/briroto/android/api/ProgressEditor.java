/*
 * Writes the Progress returned by getProgress: locations are added, and the count, start time,
 * state, maximum size and distance are set; clear empties it.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Time;
import com.briroto.android.core.Location;

public interface ProgressEditor extends Identity
{
	void clear();
	void setCount(int count);
	void setStartTime(Time time);
	Progress getProgress();
	void setState(int state);

    void add(Location location);

    void setMaxSize(int val);

    void setDistance(int distance);
}
