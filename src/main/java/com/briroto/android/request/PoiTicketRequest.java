package com.briroto.android.request;

import com.briroto.android.core.Node;

/**
 * Ownership request for a handoff; it is retried only while the handoff manager's active provider
 * has the given id and is connected.
 */
class PoiTicketRequest extends TicketOwnershipRequest
{
    public PoiTicketRequest(BrirotoSession session, Ticket ticket, String sourceId, Node sourceData, String title)
    {
        super(session, ticket, sourceId, sourceData);
        ticketId = title;
    }

    @Override
    public boolean shouldRetry(boolean flag, int mode)
    {
        boolean done = false;
        // While the session is inactive this always returns false.
        if (_session.isActive())
        {
            ConnectionSink provider = _session.getHandoffManager().getActiveHandoff();
            if (null != provider)
            {
                // The comparison is written as getProviderId().equals(ticketId), so a null ticketId
                // simply gives no match.
                if (provider.getProviderId().equals(ticketId))
                    done = provider.isConnected();
            }
        }
        return done;
    }

    private String ticketId;
}
