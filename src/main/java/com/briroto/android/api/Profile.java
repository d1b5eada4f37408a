/*
 * Declares an identity with a name, a Location and a Sender, a single phone and email, and
 * Collection2 lists of phones and emails.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

public interface Profile extends Identity
{
    Location getLocation();
    String getName();
    String getPhone();
    String getEmail();
    Sender getSender();
    Collection2<String> getPhones();
    Collection2<String> getEmails();
}
