package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

/**
 * A track of locations: all locations and the last snapshot are kept as separate lists.
 */
public interface Progress extends Identity
{
	int getCount();
	Collection2<Location> getLocations();
	Collection2<Location> getSnapshot();
	int getState();
}
