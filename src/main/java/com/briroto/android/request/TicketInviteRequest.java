/*
 * Configures the inherited ticket-send flow for invites. It sets the invite-specific result codes,
 * copies the ticket's message and id, and builds the tickets/{id}/create_invite path. Once the
 * request is prepared, the ticket's listener is told that the request state was added.
 */
package com.briroto.android.request;

class TicketInviteRequest extends TicketSendRequest
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketInviteRequest(
            Ticket ticket,
            ParticipantSink state,
            BrirotoSession session)
    {
        _listener = ticket;

        // Invite request specifics
        _okResultCode = 4;
        _pendingResultCode = 4096;
        _sentResultCode = 8192;
        _failResultCode = 65536;

        this._ticket = ticket;
        this._requestState = state;
        this._session = session;
        _text = ticket.getMessage();
        // The id is read once here, so the path uses the ticket's id as it was at construction.
        _ticketId = ticket.getId();

        // loadState is called only after the result codes, ticket, state, session, text and id
        // have all been assigned.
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
        // The listener is notified before any group lookup takes place.
        _ticket.getListener().onAdded(_ticket, _requestState);

        // Type 7 (group) invites are tracked only for members with a linked account.
        if ((7 == _type) && _session.getSessionStateImpl().isAccountLinked())
        {
            _session.getGroupManager().getGroup(_address);
        }
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private String _ticketId;
}
