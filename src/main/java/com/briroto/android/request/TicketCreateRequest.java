/*
 * Sends a create request for a local ticket, carrying the ticket's duration and an optional source
 * token, and reconciles the ticket with the reply. On an ok reply whose parsed share has an id,
 * the server's id, name, enabled time, owner profile and members are copied into the local ticket.
 * The ticket manager is then told, and it receives the values that were replaced. A failed reply
 * or a cancel releases the ticket instead. Retries stop once the session's create timeout has
 * passed since construction.
 */
package com.briroto.android.request;

import com.briroto.android.api.RosterEntry;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;

class TicketCreateRequest extends Request2
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketCreateRequest(BrirotoSession session, Ticket ticket)
    {
        _session = session;
        _ticket = ticket;
        _ticketManager = session.getMessageManager();
        _duration = ticket.getDuration();
        _source = ticket.getToken();
        // The start time is fixed at construction, so shouldRetry measures elapsed time from when
        // the request was built, not from when it was first sent.
        _startTime = session.getCurrentTime();
        _data = new TicketRefreshRequest.FetchResponse();
        // The inherited response field is pointed at _data, so parsed replies land in the object
        // that process reads; cancel repeats the same pairing.
        response = _data;
    }

    //--------------------------------------------------------------------------------
    // Overrides (Request)
    //--------------------------------------------------------------------------------

    @Override
    public boolean appendUrl(StringBuilder url)
    {
        // Start URL
        url.append("users/self/create_ticket?properties=true&duration=")
            .append(_duration);

        // Include source, if specified
        if (!StringUtil.isEmpty(_source))
        {
            // Must limit source length to 8
            url.append("&source=");
            // Truncation happens before encoding and overwrites _source, so later calls reuse the
            // shortened value. For example, abcdefghij is sent as abcdefgh.
            if (_source.length() > 8)
            {
                _source = StringUtil.substring(_source, 0, 8);
            }
            url.append(StringUtil.urlEncode(_source));
        }

        return true;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean isPersistent()
    {
        return true;
    }

    @Override
    public boolean process()
    {
        boolean success = false;

        // Were we successful?
        if (_data.result.equals("ok") && (null != _data.parser) && !StringUtil.isEmpty(_data.parser.share.getId()))
        {
            Ticket ticket = _data.parser.share;
            // oldRoster holds the local ticket's duration and oldMembers holds its members map.
            // Both are read before the copy, so the manager receives the values as they were.
            final int oldRoster = _ticket.getDuration();

            // Copy platform assigned id and details
            _ticket.setHost(ticket.getId());
            _ticket.setName(ticket.getName());
            _ticket.setEnabledAt(ticket.getEnabledAt(), true);

            // Copy creator and members/targets
            _ticket.setAction(ticket.getOwnerProfile());
            final HashtableMap<Long, HashtableMap<String, RosterEntry>> oldMembers = _ticket.getMembers();
            _ticket.setMembers(ticket.getMembers());

            // Let ticket manager know something might have changed
            _ticketManager.onTicketCreated(
                (TicketImpl)_ticket,
                oldRoster,
                oldMembers);

            // We were a success!
            success = true;
        }
        else
        {
            // No, we failed
            release(512);
        }

        return success;
    }

    @Override
    public boolean shouldRetry(boolean bg, int failCount)
    {
        // Only enforce if the session settings give a create timeout
        long createTimeout = _session.getSessionStateImpl().getCreateTimeout();
        // A timeout of zero or less allows retries without limit. With a timeout of 30000 and a
        // start time of 1000, a check at 25000 finds 24000 elapsed and retries; a check at 32000
        // finds 31000 elapsed and stops.
        return (0 >= createTimeout) || ((_session.getCurrentTime() - _startTime) < createTimeout);
    }

    @Override
    public void cancel()
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[TicketCreate.cancel]");
        // Cancelling releases the ticket with a different flag from the one used for a failed
        // reply. It then replaces the response, so nothing parsed so far is read later.
        release(1024);

        // Clear any response data received so far
        _data = new TicketRefreshRequest.FetchResponse();
        response = _data;
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private void release(int flag)
    {
        // Make sure owner is still active
        if (_session.isStarted())
        {
            // Flag the ticket
            _ticket.hasFlag(flag);

            // And let it go...
            _ticket.raiseEvent(
                _session,
                4,
                1048576,
                _ticket);

            // Removal is the last step, after the event is raised. When the session is not
            // started, the ticket is not flagged, not announced and not removed.
            _ticketManager.removeTicket((TicketImpl)_ticket);
        }
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private BrirotoSession _session;
    private Ticket _ticket;
    private GroupModel _ticketManager;
    private int _duration;
    private String _source;
    private long _startTime;
    private TicketRefreshRequest.FetchResponse _data;
}
