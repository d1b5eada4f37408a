package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.ItemCollection;
import com.briroto.android.api.Ticket;

public interface CardController extends ItemCollection
{
    /**
     * Handles an incoming invite for a ticket. Returns whether it was processed.
     */
    public boolean processInvite(Ticket ticket, Invite invite);
    public Contact getContact(ParticipantSink participant);
    public void setSession(BrirotoSession session);
    public void stop();
}
