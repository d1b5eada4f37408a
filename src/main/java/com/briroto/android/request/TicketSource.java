package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

/**
 * A group member: the members GroupMember2 implements.
 */
public interface TicketSource extends Member
{
    Arrival getUser();

    Ticket getEntry();

    Invite getLocation();

    void setMemberId(String param);

    String getMemberId();

    void setMemberName(String param);

    String getMemberName();

    void setUser(Arrival obj);

    void updateEntry(Ticket obj, long programCreated);
}
