/*
 * Asks the server to delete a ticket by id, then drops the ticket locally. The ticket is flagged
 * as soon as the request is built and flagged again when a reply is processed. process succeeds
 * for every reply without reading the response.
 */
package com.briroto.android.request;


class TicketDeleteRequest extends Request2
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketDeleteRequest(
            BrirotoSession session,
            Ticket ticket)
    {
        _session = session;
        _ticket = ticket;

        // Flagging happens in the constructor, so the ticket is marked even if the request is
        // never sent.
        _ticket.hasFlag(128);

        // Init response
        _data = new ResponseHolder();
        response = _data;
    }

    //--------------------------------------------------------------------------------
    // Overrides (Request)
    //--------------------------------------------------------------------------------

    @Override
    public boolean appendUrl(StringBuilder data)
    {
        data.append("tickets/")
            .append(_ticket.getId())
            .append("/delete");

        return false;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean process()
    {
        _ticket.hasFlag(256);
        if (null != _ticket.getOwner())
        {
            // Only a ticket that has an owner is removed from the message manager; any other
            // ticket just keeps the flag.
            _session.getMessageManager().removeTicket((TicketImpl)_ticket);
        }

        return true;
    }

    @Override
    public void cancel()
    {
        // The response holder and the inherited response field are replaced together, so both
        // point at the same fresh object.
        _data = new ResponseHolder();
        response = _data;
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private BrirotoSession _session;
    private Ticket _ticket;
    private ResponseHolder _data;
}
