/*
 * An Identity type with one long-valued accessor; Participant2.getLocationRecord hands one out.
 */
package com.briroto.android.api;

public interface Clock extends com.briroto.android.core.Identity {
	long getEpochMillis();
}
