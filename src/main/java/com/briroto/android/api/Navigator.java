/*
 * Builds a Leg from a start Location, an end Location and an int type. It also has settings for
 * enabling, priority and refresh interval, plus availability and mode queries.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

public interface Navigator extends Identity
{
	Leg createLeg(Location start, Location end, int type);
	void setRefreshInterval(int interval);
	void setEnabled(boolean enabled);
	boolean isAvailable();
	int getPriority();
	void setPriority(int priority);
	boolean isEnabled();
	int getRefreshInterval();
	int getMode();
}
