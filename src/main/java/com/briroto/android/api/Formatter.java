/*
 * Turns an int millisecond interval into text and exposes flags for twelve-hour time, metric
 * units, short output and localisation.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Formatter extends Identity
{
	String format(int timeIntervalMilliseconds);
	boolean isTwelveHour();
	String getTimeFormat();
	boolean isMetric();
	boolean isShort();
	int getUnits();
	void reset();
	boolean isLocalized();
}
