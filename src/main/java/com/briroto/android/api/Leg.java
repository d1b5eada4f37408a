/*
 * Describes one leg between two Locations, with a type, weight, start time, duration, timestamp
 * and Progress; Navigator.createLeg returns this type.
 */
package com.briroto.android.api;

import com.briroto.android.core.Location;

public interface Leg extends Container
{
	int getType();
	long getStartTime();
	Location getOrigin();
	Location getDestination();
	int getWeight();
	long getDuration();
	long getTimestamp();
	Progress getProgress();
}
