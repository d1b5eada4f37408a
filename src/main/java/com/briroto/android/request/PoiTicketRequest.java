package com.briroto.android.request;

import com.briroto.android.api.Formatter;
import com.briroto.android.core.Node;

/**
 * Ownership request that counts as done once the tracker's current entry has the given id and is
 * completed.
 */
class PoiTicketRequest extends TicketOwnershipRequest
{
    public PoiTicketRequest(BrirotoSession session, Ticket ticket, String sourceId, Node sourceData, String title)
    {
        super(session, ticket, sourceId, sourceData);
        ticketId = title;
    }

    @Override
    public boolean isDone(boolean flag, int mode)
    {
        boolean done = false;
        // While the session is inactive this always returns false.
        if (_session.isActive())
        {
            Formatter formatter = _session.getTracker().getCurrent();
            if (null != formatter)
            {
                // The comparison is written as getId().equals(ticketId), so a null ticketId simply
                // gives no match.
                if (formatter.getId().equals(ticketId))
                    done = formatter.isCompleted();
            }
        }
        return done;
    }

    private String ticketId;
}
