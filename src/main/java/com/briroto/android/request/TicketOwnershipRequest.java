/*
 * Sends a set-ownership request whose JSON body pairs a provider name with a data node. The URL
 * asks for properties and invites, and also for viewers when the session enables them. On an ok
 * reply, the returned share is merged into the ticket, but only while the ticket still has a
 * listener; any other result fails.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

class TicketOwnershipRequest extends Request2
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketOwnershipRequest(
            BrirotoSession session,
            Ticket ticket,
            final String provider,
            Node data)
    {
        _session = session;
        _ticket = ticket;
        // The id and the viewers flag are captured here, so later changes to the ticket or session
        // do not alter the URL.
        _ticketId = (null == ticket) ? null : ticket.getId();
        _includeViewers = session.isViewersEnabled();
        _provider = provider;
        _data = data;
        _response = new TicketRefreshRequest.FetchResponse();
        response = _response;
    }

    //--------------------------------------------------------------------------------
    // Overrides (Request)
    //--------------------------------------------------------------------------------

    @Override
    public boolean appendUrl(StringBuilder data)
    {
        data.append("tickets/")
            .append(_ticketId)
            .append("/set_ownership?properties=true&invites=true");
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
    public String getBody()
    {
        // The body is built once and cached, and later calls return the stored string. Because the
        // check uses isEmpty, an empty serialization would be rebuilt on the next call.
        if (!StringUtil.isEmpty(_serialized))
        {
            return _serialized;
        }

        // Build map that contains details
        Node json = new Variant(2);
        // The body has two keys, provider and data, and is serialized with an initial capacity of
        // 128.
        json.put(StringUtil.literal("provider"), _provider);
        json.put(StringUtil.literal("data"), _data);
        _serialized = JsonUtil.toJsonWithCapacity(json, 128);
        return _serialized;
    }

    @Override
    public boolean process()
    {
        boolean success = false;

        // Were we successful?
        if (_response.result.equals("ok"))
        {
            // Copy into existing ticket, if it still has one
            if (null != _ticket.getListener())
            {
                // success is still true when the merge is skipped because the ticket has no
                // listener.
                _ticket.mergeFrom(_response.parser.share, _session, true, true);
            }

            success = true;
        }
        // Can't take ownership...
        else
        {
            // We fail
            success = false;
        }

        return success;
    }

    @Override
    public void cancel()
    {
        // Start new response object
        _response = new TicketRefreshRequest.FetchResponse();
        // Replacing the response discards partial parse state. _serialized is kept, so a resend
        // reuses the same body.
        response = _response;
    }

    //--------------------------------------------------------------------------------
    // Protected Attributes
    //--------------------------------------------------------------------------------

    protected BrirotoSession _session;

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private Ticket _ticket;
    private String _ticketId;
    private boolean _includeViewers;
    private String _provider;
    private Node _data;
    private TicketRefreshRequest.FetchResponse _response;
    private String _serialized;
}
