/*
 * Builds the request that extends one shared ticket by its stored duration, then applies the
 * server's answer to that ticket. The constructor snapshots the ticket id and duration, and
 * appendPath turns them into the path. The nested ExtendResponse collects the result, times and
 * errors that handleResponse reads. reset swaps in a fresh ExtendResponse, so a repeated send
 * never sees values left from an earlier reply.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonStringReader;

class TicketExtendRequest extends Request2
{
    public TicketExtendRequest(BrirotoSession session, Share ticket)
    {
        this.session = session;
        this.share = ticket;

        // Id and duration are read once here; later changes on the share do not reach the path.
        ticketId = share.getId();
        duration = share.getStoredDuration();
        extendResponse = new ExtendResponse();
        response = extendResponse;
    }

    @Override
    public boolean appendPath(StringBuilder b)
    {
        b.append("tickets/");

        // Append ticket id.
        if (null == ticketId)
        {
            // A null id is sent as 0; for example, a null id with duration 30 gives
            // tickets/0/update?duration=30, and id abc gives tickets/abc/update?duration=30.
            b.append("0");
        }
        else
        {
            b.append(ticketId);
        }

        // Handle update with its duration param.
        b.append("/update?duration=");
        b.append(duration);

        return true;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        // Assume failure.
        boolean success = false;

        // Start and end are only applied when nonzero, so a reply without start_time or end_time
        // keeps the share's current value for that field.
        if (extendResponse.result.equals("ok"))
        {
            long start_time = extendResponse.startTime;
            if (0 != start_time)
            {
                share.setStart(start_time);
            }

            long end_time = extendResponse.endTime;
            if (0 != end_time)
            {
                share.setEnabledAt(end_time, true);
            }

            // Notify listeners of the change.
            share.dispatch(session, 4, 16, share);
            // Both the share's own listeners and the session's listeners are notified, and only on
            // success.
            session.dispatchEvent(session, 1, 524288, share);

            // Success!
            success = true;
        }
        else if (extendResponse.error.equals("incorrect_state"))
        {
            // On incorrect_state, setEnabledAt gets the session's last sequence minus 1 (for
            // example 100 gives 99), and the method still reports failure; any other error leaves
            // the share untouched.
            share.setEnabledAt(session.getLastSequence() - 1, true);
        }

        return success;
    }

    @Override
    public void reset()
    {
        extendResponse = new ExtendResponse();
        response = extendResponse;
    }

    private static class ExtendResponse extends Response2
    {
        public ExtendResponse()
        {
            startTime = 0;
            endTime = 0;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            // Keys are matched without regard to depth, so a nested key with one of these names
            // also lands in these fields.
            if (currentKey.equals("result"))
            {
                result = reader.readStringCopy(true);
            }
            else if (currentKey.equals("start_time"))
            {
                startTime = reader.getLongValue();
            }
            else if (currentKey.equals("end_time"))
            {
                endTime = reader.getLongValue();
            }
            else if (currentKey.equals("time"))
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

        /**
         * Both stay 0 unless the reply carries start_time or end_time, and handleResponse treats 0
         * as absent.
         */
        public long startTime;
        public long endTime;
    }

    private BrirotoSession session;
    private Share share;

    private String ticketId;
    private int duration;
    private ExtendResponse extendResponse;
}
