/*
 * Declares a named attribute that carries a Location and an untyped Object value.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

public interface Attribute extends Identity
{
    String getName();
    Location getLocation();
    Object getValue();
}
