/*
 * Identity-based store of Invite entries with an integer limit and a Briroto handler; findByName
 * takes an address string and returns a collection, and removeEntry reports its outcome as a
 * boolean.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;

public interface ObjectStore extends Identity {
    public void setLimit(int limit);

    public void setHandler(Briroto handler);

    public Collection2<Invite> getAll();

    public Collection2<Invite> findByName(String address);

    public void addEntry(Invite entry);

    public boolean removeEntry(Invite entry);

    public void clear();
}
