/*
 * Fetches one ticket with its properties and invites, plus its viewers when the session enables
 * them, then reconciles the session's ticket model with the reply. The constructor captures the
 * ticket id and the viewers flag, and appendPath builds the path from them. FetchResponse hands
 * the response object to a TicketSyncParser, which builds a detached Share. handleResponse then
 * merges that Share into the existing ticket, adds it, or removes the local ticket when the result
 * is not ok.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonStringReader;

/* package */ class TicketRefreshRequest extends Request2
{
    public TicketRefreshRequest(BrirotoSession session, Share ticket, boolean refresh)
    {
        // Store off params.
        this.session = session;
        this.share = ticket;
        this.addIfMissing = refresh;
        this.ticketId = ticket.getId();
        // Read once here, so the path keeps the flag as it was at construction.
        this.viewers = session.isViewersEnabled();

        fetchResponse = new FetchResponse();
        response = fetchResponse;
    }

    @Override
    public boolean appendPath(StringBuilder b)
    {
        b.append("tickets/");
        b.append(ticketId);

        // For example, id abc with viewers on gives
        // tickets/abc?properties=true&invites=true&viewers=true.
        b.append("?properties=true&invites=true");
        if (viewers)
        {
            b.append("&viewers=true");
        }

        return true;
    }

    @Override
    public boolean handleResponse()
    {
        // Assume failure.
        boolean success = false;

        if (fetchResponse.result.equals("ok"))
        {
            GroupModel group_model = session.getMessageManager();
            share = (Share) group_model.getTicketById(ticketId);
            // A ticket not yet in the model is added only when addIfMissing was set; otherwise
            // share just refers to the parsed copy.
            if (share == null)
            {
                share = fetchResponse.parser.share;
                if (addIfMissing)
                {
                    group_model.addTicket(share);
                }
            }
            else
            {
                // An existing ticket keeps its object identity and takes the parsed fields through
                // mergeFrom.
                share.mergeFrom(fetchResponse.parser.share, session, true, true);
            }
            success = true;
        }
        else
        {
            // Any result other than ok drops the local ticket with this id, if the model holds
            // one.
            GroupModel group_model = session.getMessageManager();
            Share ticket = (Share) group_model.getTicketById(ticketId);
            if (null != ticket)
            {
                group_model.removeTicket((TicketImpl)ticket);
            }
        }

        return success;
    }

    @Override
    public void reset()
    {
        fetchResponse = new FetchResponse();
        response = fetchResponse;
    }

    public static class FetchResponse extends Response2
    {
        @Override
        public boolean onStartObject(int depth)
        {
            // The object under the top-level response key is handed to a TicketSyncParser on the
            // same stack, pushed with depth 1 to match the depth-1 keys that parser checks.
            if ((2 == depth) && currentKey.equals("response"))
            {
                parser = new TicketSyncParsers.TicketSyncParser(stack);
                stack.pushWithDepth(parser, 1);
            }
            return true;
        }

        @Override
        public boolean onStart(int type)
        {
            if (1 == type)
            {
                stack.pop();
            }
            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            switch (depth)
            {
                case 1:
                {
                    if (currentKey.equals("result"))
                    {
                        result = reader.readStringCopy(true);
                    }
                    break;
                }

                case 2:
                {
                    if (currentKey.equals("time"))
                    {
                        time = reader.getLongValue();
                    }
                    else if (currentKey.equals("error"))
                    {
                        error = reader.readStringCopy(true);
                    }
                    else if (currentKey.equals("error_detail"))
                    {
                        errorDetail = reader.readStringCopy(true);
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * Remains null when the reply has no response object.
         */
        public TicketSyncParsers.TicketSyncParser parser;
    }

    private BrirotoSession session;
    private Share share;
    private boolean addIfMissing;

    private String ticketId;
    private boolean viewers;
    private FetchResponse fetchResponse;
}
