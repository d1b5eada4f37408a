/*
 * Declares an entry with a key and a name, time, expiry, start and end times, and two Node values
 * for its node and properties.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

public interface RosterEntry extends Identity
{
	long getTime();
	long getExpiry();
	String getName();
	Node getNode();

    long getStartTime();

    long getEndTime();

    String getKey();

    Node getProperties();
}
