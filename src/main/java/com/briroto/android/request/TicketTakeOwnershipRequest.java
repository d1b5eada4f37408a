/*
 * Asks the server to hand ownership of a ticket to this session and merges the returned share into
 * the local ticket. If the merge leaves the ticket as this session's own, any inbound route and
 * travel mode are cleared and the returned share object is dropped from the message manager. The
 * ticket is then refreshed and the store flushed; otherwise an event is raised on the ticket.
 * Every ok reply returns true, whether or not ownership was gained.
 */
package com.briroto.android.request;

import com.briroto.android.api.Progress;
import com.briroto.android.hal.StringUtil;

class TicketTakeOwnershipRequest extends Request2
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketTakeOwnershipRequest(
            BrirotoSession session,
            Ticket ticket)
    {
        _session = session;
        _ticket = ticket;
        _ticketId = ticket.getId();
        // The viewers flag is read at construction and stays fixed for this request.
        _includeViewers = session.isViewersEnabled();
        takeResponse = new TicketRefreshRequest.FetchResponse();
        response = takeResponse;
    }

    //--------------------------------------------------------------------------------
    // Overrides (Request)
    //--------------------------------------------------------------------------------

    @Override
    public boolean appendUrl(StringBuilder data)
    {
        data.append("tickets/")
            .append(_ticketId)
            .append("/take_ownership?properties=true&invites=true");
        if (_includeViewers)
        {
            data.append("&viewers=true");
        }

        return true;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean process()
    {
        boolean success = false;

        // Was the platform converted successfully?
        if (takeResponse.result.equals("ok"))
        {
            // Copy into existing platform
            _ticket.mergeFrom(takeResponse.parser.share, _session, true, true);
            // Ownership is judged after the merge, so the check reflects the state the server
            // returned.
            if (_ticket.isMine())
            {
                // Check for inbound route
                if (null != _ticket.getProperty(0L, StringUtil.literal("route")))
                {
                    // Remove route, we have ownership
                    _ticket.setProgress((Progress) null);
                }

                // Check for inbound travel mode
                if (null != _ticket.getProperty(0L, StringUtil.literal("travel_mode")))
                {
                    // Yep, but not anymore
                    _ticket.removeSlot((TravelMode) null);
                }

                // The parsed share is removed here, not _ticket, so only the copy that arrived in
                // the reply leaves the manager.
                _session.getMessageManager().removeTicket((TicketImpl) takeResponse.parser.share);

                // The refresh and flush run only after the route, travel mode and share have been
                // dealt with.
                _ticket.refresh();
                _session.getTicketStore().flush();
            }
            else
            {
                // Can't take ownership of platform...
                _ticket.raiseEvent(
                    _session,
                    4,
                    33554432,
                    _ticket);
            }

            success = true;
        }

        // A reply that is not ok leaves the ticket untouched and returns false.
        return success;
    }

    @Override
    public void cancel()
    {
        takeResponse = new TicketRefreshRequest.FetchResponse();
        response = takeResponse;
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private BrirotoSession _session;
    private Ticket _ticket;
    private String _ticketId;
    private boolean _includeViewers;
    private TicketRefreshRequest.FetchResponse takeResponse;
}
