/*
 * Adds a time value to a ticket: it wraps a Ticket2 built with 2 and forwards each accessor except
 * getTime to it. writeTo and readFrom store and restore the wrapped ticket's fields plus a "time"
 * entry in the same node.
 */
package com.briroto.android.request;

import com.briroto.android.api.Payload;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Timer2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.core.Node;

class TimedTicket implements Timer2
{
    private Ticket2 ticket;
    private long time;

    public TimedTicket(String id, boolean local, Ticket ticket, long time)
    {
        this.ticket = new Ticket2(2, id, local, ticket);
        this.time = time;
    }
    
    public TimedTicket()
    {
        // The no-argument form leaves time at 0 until readFrom fills it from a node.
        ticket = new Ticket2(2);
    }

    @Override
    public String getId()
    {
        return ticket.getId();
    }

    @Override
    public String getName()
    {
        return ticket.getName();
    }

    @Override
    public int getRank()
    {
        return ticket.getRank();
    }

    @Override
    public Payload getTmc()
    {
        // getTmc and getPayload both return the wrapped ticket's payload.
        return ticket.getPayload();
    }

    @Override
    public Payload getPayload()
    {
        return ticket.getPayload();
    }

    @Override
    public String getTitle()
    {
        return ticket.getTitle();
    }

    @Override
    public String getSubtitle()
    {
        return ticket.getSubtitle();
    }

    @Override
    public boolean isSelected()
    {
        return ticket.isSelected();
    }

    @Override
    public Ticket getTicket()
    {
        return ticket.getTicket();
    }

    @Override
    public long getTime()
    {
        return time;
    }

    @Override
    public void writeTo(Node payload, int flags)
    {
        // Write out the ticket first.
        ticket.writeTo(payload, flags);

        // Write out our special 'time' value.
        payload.put(StringUtil.literal("time"), time);
    }

    /**
     * Mirrors writeTo: the ticket reads its fields from the node, then time is read from the
     * "time" entry of the same node, so a write followed by a read restores both.
     */
    @Override
    public void readFrom(Node payload)
    {
        // Read in our ticket.
        ticket.readFrom(payload);

        // Pull out our special 'time' value.
        time = payload.getLong(StringUtil.literal("time"));
    }
}
