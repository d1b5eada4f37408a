/*
 * Declares an identity that holds a collection of Profile objects and one Attribute.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;

public interface ProfileList extends Identity
{
    Collection2<Profile> getProfiles();
    Attribute getAttribute();
}
