package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;

/**
 * An Invite with a name and a ticket setter.
 */
public interface MemberSink extends Invite
{
    String getName();

    void setTicket(Ticket ticket);
}
