package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;

class SelfTicketsRequest extends Request2
{
    /**
     * Collects tickets from a streamed JSON response into a snapshot.
     */
    private static class TicketsParser extends Response2
    {
        public TicketCache.Snapshot results;
        private TicketSyncParsers.TicketSyncParser pendingTicket;

        public TicketsParser()
        {
            this.results = new TicketCache.Snapshot();
        }

        //
        // Response callbacks
        //

        @Override
        public boolean onStartObject(int name)
        {
            // Each new object of kind 4 first commits the previous pending ticket, then starts a
            // new one.
            if (4 == name)
            {
                this.addResult();
                this.pendingTicket = new TicketSyncParsers.TicketSyncParser(this.stack);
                this.stack.pushWithDepth(this.pendingTicket, 1);
            }

            return true;
        }

        @Override
        public boolean onEndObject(int name)
        {
            // The end of object kind 3 commits the last pending ticket.
            if (3 == name)
            {
                this.addResult();
            }

            return true;
        }

        @Override
        public boolean onStart(int name)
        {
            if (1 == name)
            {
                this.stack.clearAll();
            }

            return true;
        }

        @Override
        public boolean onValue(int name, JsonStringReader value)
        {
            switch (name)
            {
                case 1:
                    // The status string is kept in author; handleResponse compares it with "ok".
                    if (this.text.equals("result"))
                    {
                        this.author = value.readStringCopy(true);
                    }
                    break;
                case 2:
                    if (this.text.equals("time"))
                    {
                        this.timestamp = value.getLongValue();
                    }
                    else if (this.text.equals("error"))
                    {
                        this.sender = value.readStringCopy(true);
                    }
                    else if (this.text.equals("error_detail"))
                    {
                        this.tag = value.readStringCopy(true);
                    }
                    break;
            }

            return true;
        }

        //
        // Private methods
        //

        private void addResult()
        {
            if (this.pendingTicket != null)
            {
                Share ticket = this.pendingTicket.share;

                String id = ticket.getId();
                // Tickets without a key are dropped and do not affect the timestamp.
                if (!StringUtil.isEmpty(id))
                {
                    this.results.tickets.addElement((TicketImpl)ticket);
                    this.results.ticketsById.put(id, (TicketImpl)ticket);

                    if (ticket.isActive())
                    {
                        // The snapshot timestamp is the highest sequence among active tickets.
                        this.results.historyTime = Math.max(this.results.historyTime, this.pendingTicket.maxTime);
                    }
                }
            }
        }
    }

    private BrirotoSession briroto;
    private long minEndTime;
    private boolean hideInactive;
    private boolean includeSiblings;
    private boolean includeViewers;
    private boolean includeInvites;
    private TicketsParser parser;

    public SelfTicketsRequest(BrirotoSession briroto, boolean invites, long minEndTime)
    {
        this.briroto = briroto;
        this.includeInvites = invites;
        this.minEndTime = minEndTime;
        this.hideInactive = briroto.isHideInactive();
        this.includeSiblings = briroto.isSiblingsEnabled();
        this.includeViewers = briroto.isViewersEnabled();

        this.parser = new TicketsParser();
        this.response = this.parser;
    }

    @Override
    public int isDuplicate(BaseRequest request)
    {
        // Only the options compared here count; requests that differ in other fields are still
        // duplicates.
        boolean the_same = false;

        // Requests with the same options are duplicates.
        if (request instanceof SelfTicketsRequest)
        {
            SelfTicketsRequest other = (SelfTicketsRequest) request;
            the_same =
                (this.includeInvites == other.includeInvites) &&
                (this.minEndTime == other.minEndTime);
        }

        // 4 marks a duplicate and 0 a distinct request.
        return (the_same) ? 4 : 0;
    }

    //
    // Request2 methods
    //

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("users/self/tickets");

        boolean has_params = false;

        if (this.includeInvites)
        {
            sb.append("?invites=true");
            sb.append("&properties=true");

            if (this.includeViewers)
            {
                sb.append("&viewers=true");
            }

            has_params = true;
        }

        if (this.hideInactive)
        {
            // Each parameter starts with '?' if it is the first one, otherwise with '&'.
            sb.append((has_params) ? '&' : '?');
            sb.append("state=active");
            has_params = true;
        }

        if (this.includeSiblings)
        {
            sb.append((has_params) ? '&' : '?');
            sb.append("siblings=true");
            has_params = true;
        }

        // A zero or negative minEndTime adds no parameter.
        if (this.minEndTime > 0)
        {
            sb.append((has_params) ? '&' : '?');
            sb.append("min_end_time=");
            sb.append(this.minEndTime);
            has_params = true;
        }

        return has_params;
    }

    @Override
    public boolean handleResponse()
    {
        boolean handled = false;

        // Only an "ok" status is applied; the snapshot is tagged with minEndTime as its version.
        if (parser.author.equals("ok"))
        {
            this.parser.results.oldestExpireTime = this.minEndTime;
            GroupModel tickets = this.briroto.getMessageManager();
            tickets.applyHistory(this.parser.results, this.includeInvites);
            handled = true;
        }

        return handled;
    }

    @Override
    public void reset()
    {
        // Each retry gets a fresh parser, so results from an earlier attempt do not carry over.
        this.parser = new TicketsParser();
        this.response = this.parser;
    }
}
