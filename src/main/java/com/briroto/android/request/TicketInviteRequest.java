package com.briroto.android.request;

/**
 * Send request that creates an invite on a ticket and reports it through the ticket's listener
 * with the invite-specific result codes.
 */
class TicketInviteRequest extends TicketSendRequest
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketInviteRequest(
            Ticket ticket,
            ParticipantSink state,
            Session session)
    {
        listener = ticket;

        // Invite request specifics
        okResultCode = 4;
        pendingResultCode = 4096;
        sentResultCode = 8192;
        failResultCode = 65536;

        this.ticket = (Ticket)ticket;
        this.requestState = state;
        this.session = session;
        text = ticket.getMessage();
        _ticketId = ticket.getId();

        // Runs after all fields are set, because loading the state may read them.
        loadState();
    }

    //--------------------------------------------------------------------------------
    // Overrides (TicketSendRequest)
    //--------------------------------------------------------------------------------

    @Override
    public void appendParams(StringBuilder url)
    {
        url.append("tickets/")
            .append(_ticketId)
            .append("/create_invite");
    }

    @Override
    public void onPrepared()
    {
        ticket.getListener().inviteUpdated(ticket, requestState);

        // Type 7 invites are tracked only for registered members.
        if ((7 == type) && session.getMember().isRegistered())
        {
            session.getInviteTracker().track(address);
        }
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private String _ticketId;
}
