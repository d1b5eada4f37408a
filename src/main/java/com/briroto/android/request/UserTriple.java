package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Ticket;

/**
 * Immutable holder of an arrival, its ticket and an invite, as one Participant value.
 */
class UserTriple implements Participant
{
    private Arrival arrival;
    private Ticket ticket;
    private Invite invite;

    public UserTriple(Arrival arrival, Ticket ticket, Invite invite)
    {
        this.arrival = arrival;
        this.ticket = ticket;
        this.invite = invite;
    }

    //
    // Participant methods
    //

    @Override
    public Arrival getArrival()
    {
        return this.arrival;
    }

    @Override
    public Ticket getTicket()
    {
        return this.ticket;
    }

    @Override
    public Invite getInvite()
    {
        return this.invite;
    }
}
