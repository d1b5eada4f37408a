/*
 * Wraps one arrival as a group member whose id is the arrival's name, which is what
 * ContactGroup.getMember compares against. getEntry picks a ticket: the session's first ticket for
 * the local user, otherwise the arrival's primary ticket.
 */
package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.ItemList;

class MemberEntry extends GroupMember2
{
    public MemberEntry(Arrival user, Ticket entry)
    {
        _user = user;
        _entry = entry;
    }

    public Ticket getEntry()
    {
        Ticket result = null;
        // The arrival must also be an Invite and a TicketGroup for these casts; with no session or
        // no tickets the result is null.
        if (((Invite)_user).isLocal())
        {
            BrirotoSession session = ((TicketGroup)_user).getSession();
            if (null != session)
            {
                com.briroto.android.core.Collection2<Ticket> entries = session.getTickets().getTickets();
                result = (entries.length() > 0) ? entries.at(0) : null;
            }
        }
        else
        {
            result = ((TicketGroup)_user).getPrimary();
        }
        return result;
    }

    public String getMemberId()
    {
        return _user.getName();
    }

    public void setUser(Arrival user)
    {
        _user = user;
    }

    public void updateEntry(Ticket entry, long time)
    {
        _entry = entry;
    }
}
