/*
 * Holds a named list of LocationSink items for a Briroto target. setLocation takes one item with a
 * sensitive flag, removeLocation takes one out, and getItems returns the current items.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Collection2;

public interface ContactListSink extends Identity
{
    void reset();

    void setActive(boolean active);

    void setName(String name);

    void removeLocation(LocationSink location);

    void setLocation(LocationSink location, boolean sensitive);

    void setBriroto(Briroto target);

    Collection2<LocationSink> getItems();
}
