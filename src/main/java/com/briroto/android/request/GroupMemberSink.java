/*
 * Mutable group member with an id, a name and a MemberState. setTicket links a Ticket together
 * with a time value.
 */
package com.briroto.android.request;

import com.briroto.android.api.GroupMember;
import com.briroto.android.api.MemberState;
import com.briroto.android.api.Ticket;

public interface GroupMemberSink extends GroupMember
{
    void setTicket(Ticket ticket, long time);

    void setState(MemberState state);

    void setId(String id);

    void setName(String name);

    String getId();

    String getName();
}
