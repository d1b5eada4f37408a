package com.briroto.android.sync;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.Ticket;

/**
 * Invite handler for tickets; reuses the request invite flow with ticket-specific flags and code
 * fields.
 */
class TicketInviteHandler
    extends RequestInviteHandler
{
    public static String getName()
    {
        return StringUtil.literal("ticket_invite");
    }

    @Override
    public String getCommandName()
    {
        return getName();
    }

    @Override
    protected int getFlags()
    {
        // Event subtype this variant passes to the shared invite flow.
        return 8192;
    }

    @Override
    protected String getInviteCode(Ticket ticket)
    {
        return ticket.getCode();
    }

    @Override
    protected void setInviteCode(Ticket ticket, String inviteCode)
    {
        // The same code is written to both url and host.
        ticket.setUrl(inviteCode);
        ticket.setHost(inviteCode);
    }
}
