/*
 * Asks the server to expire a ticket and updates the ticket's enabled-at time from the reply. The
 * nested parser matches each key against text and stores the result, end_time, time, error and
 * error_detail values, mostly in fields inherited from Response2. process returns true only for an
 * ok result; an incorrect_state error still moves the time but reports failure.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonStringReader;

class TicketExpireRequest extends Request2
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public TicketExpireRequest(
            BrirotoSession session,
            Ticket ticket)
    {
        _session = session;
        _ticket = ticket;
        _data = new ExpireResponse();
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
            .append("/expire");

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
        // success starts false and is set only in the ok branch. The incorrect_state branch moves
        // the time to one unit before the session clock (4999 for a clock of 5000) but still
        // returns false.
        boolean success = false;

        // Were we able to expire the ticket?
        if (_data.author.equals("ok"))
        {
            success = true;

            // Yep, set final end time (if we have one)
            if (_data.endTime != 0)
            {
                // An end_time of zero leaves the ticket's time unchanged. Zero is also the value
                // when the key never arrived.
                _ticket.setEnabledAt(_data.endTime, true);
            }
        }
        else if (_data.sender.equals("incorrect_state"))
        {
            // Set the end time to one second before now
            _ticket.setEnabledAt(_session.getCurrentTime() - 1, true);
        }
        // Can't expire the ticket
        else
        {
            success = false;
        }

        return success;
    }

    @Override
    public void cancel()
    {
        _data = new ExpireResponse();
        response = _data;
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private BrirotoSession _session;
    private Ticket _ticket;
    private ExpireResponse _data;

    //--------------------------------------------------------------------------------
    // Private Classes
    //--------------------------------------------------------------------------------

    private static class ExpireResponse extends Response2
    {
        public ExpireResponse()
        {
            // endTime starts at zero, which process treats as having no end time.
            endTime = 0;
        }

        @Override
        public boolean onStart(int state)
        {
            // For state 1 the parser pops payload; every start is accepted, since the method
            // always returns true.
            if (1 == state)
            {
                payload.pop();
            }

            return true;
        }

        @Override
        public boolean onValue(int state, JsonStringReader json)
        {
            // The result string is stored in author and the error code in sender; these are the
            // two fields process reads.
            if (text.equals("result"))
            {
                author = json.readStringCopy(true);
            }
            else if (text.equals("end_time"))
            {
                // Store ticket expiration time as ended time
                endTime = json.getLongValue();
            }
            else if (text.equals("time"))
            {
                // The time and error_detail values are stored, but process reads neither of them.
                timestamp = json.getLongValue();
            }
            else if (text.equals("error"))
            {
                sender = json.readStringCopy(true);
            }
            else if (text.equals("error_detail"))
            {
                tag = json.readStringCopy(true);
            }

            return true;
        }

        public long endTime;
    }
}
