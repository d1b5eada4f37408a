/*
 * Declares a named entity that is also a Location and whose parent is another Destination.
 */
package com.briroto.android.api;

import com.briroto.android.core.Entity;
import com.briroto.android.core.Location;

public interface Destination extends Entity, Location
{
	String getName();
	Destination getParent();
}
