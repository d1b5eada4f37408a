/*
 * Lookup that adds and removes members by Message2 or by name, with a session listener, an owner
 * string and close.
 */
package com.briroto.android.request;

import com.briroto.android.api.Lookup;
import com.briroto.android.api.Message2;

public interface GroupControl extends Lookup {
    public void addMember(Message2 message);

    public void removeMember(Message2 message);

    public void removeByName(String id);

    public void setListener(BrirotoSession session);

    public void setOwner(String owner);

    public void close();
}
