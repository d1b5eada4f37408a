/*
 * Reuses the append request to send params under a ticket's id, then marks that ticket completed
 * when the reply is ok.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;

class TicketUpdateRequest extends TicketAppendRequest
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketUpdateRequest(
            BrirotoSession owner,
            Ticket ticket,
            Node params)
    {
        super(owner, ticket.getId(), params);
        _ticket = ticket;
    }

    //--------------------------------------------------------------------------------
    // Overrides (TicketAppendRequest)
    //--------------------------------------------------------------------------------

    @Override
    public boolean process()
    {
        // Let parent do their thing first
        super.process();

        // Are we done?
        if (responseHolder.result.equals("ok"))
        {
            _ticket.markCompleted();
        }

        // Returns true for every reply; whatever the parent's process returned is ignored.
        return true;
    }

    @Override
    public int compareWith(Request other)
    {
        // Returning 0 makes this request compare as equal to every other request.
        return 0;
    }

    //--------------------------------------------------------------------------------
    // Protected Attributes
    //--------------------------------------------------------------------------------

    protected Ticket _ticket;
}
