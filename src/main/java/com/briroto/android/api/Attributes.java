/*
 * Declares a container that builds Attribute objects from a name, a Location and an owner object.
 */
package com.briroto.android.api;

import com.briroto.android.core.Location;

public interface Attributes extends Container
{
	Attribute createAttribute(String name, Location location, Object owner);
}
