package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Group;
import com.briroto.android.api.Member;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.VectorList;

/**
 * The group as the session keeps it: an api.Group with the members GroupManager and the group
 * requests call. GroupImpl and ContactGroup (the session's own group) implement it.
 */
public interface TicketModel extends Group
{
    int getState();
    Collection2<Member> getMembers();
    void setSession(BrirotoSession session);
    BrirotoSession getSession();
    void setId(String id);
    void setState(int state);
    void setName(String getName);
    void setUpdatedAt(long updatedAt);
    long getUpdatedAt();
    void addMember(TicketSource source);
    void removeMember(TicketSource source);
    void updateMembers(VectorList<TicketSource> members);
    void updateMember(TicketSource currentSource, TicketSource newSource);
    void setMemberName(TicketSource source, String name);
    /**
     * Called by the group manager with the new reference count after a retain or a release.
     */
    void onRetained(int count);
    void onReleased(int count);
    void writeTo(Node node, int options);
    void readFrom(Node node);
    void dispatchEvent(Briroto briroto, int type, int code, Object obj);
}
