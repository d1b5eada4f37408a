/*
 * Sends the sessions that are not active to the peer as tickets, and turns a reply's tickets back
 * into an event on the target container. sendRequest reads a session list from argument slot 1,
 * keeps the inactive sessions, encodes them through TicketCodec.writeTickets and sends nothing
 * when none qualify. handleResponse decodes the reply body with TicketCodec.readTickets and passes
 * the list to onEvent with codes 2 and 1.
 */
package com.briroto.android.sync;

class CalendarEventsCommand implements Command
{
    /// Command
    @Override
    public String getCommandName()
    {
        return com.briroto.android.hal.StringUtil.literal("calendar_events_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.core.Collection2<com.briroto.android.request.Session> list = (com.briroto.android.core.Collection2<com.briroto.android.request.Session>)arguments.get(1);
        int count = list.size();
        // The full session count is only an upper bound for the capacity, since active sessions
        // are never added.
        com.briroto.android.hal.VectorList<com.briroto.android.api.Ticket> filtered = new com.briroto.android.hal.VectorList<com.briroto.android.api.Ticket>(count);
        for (int i=0; i<count; ++i)
        {
            com.briroto.android.request.Session session = list.get(i);

            // Active sessions are skipped, so a list of three sessions with one active yields two
            // tickets.
            if (!session.isActive())
            {
                // The session's location object is itself used as the ticket, so the name and
                // flags set next change that same object.
                com.briroto.android.request.Ticket parsed = (com.briroto.android.request.Ticket)session.getLocation();
                parsed.setTicketName(session.getTicketId());
                parsed.setFlags(1800000);
                filtered.addElement(parsed);
            }
        }

        // When every session is active, no message is sent at all.
        if (0 != filtered.size())
        {
            com.briroto.android.core.Node node = CommandArgs.createMethodCall(getCommandName());
            com.briroto.android.core.Node body = com.briroto.android.core.Builder.newNode(1);
            TicketCodec.writeTickets((com.briroto.android.core.Collection2)filtered, body);
            node.put(com.briroto.android.hal.StringUtil.literal("body"), body);

            sender.send(message, node);
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, com.briroto.android.core.Node call, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.api.Container container = CommandArgs.getTarget(arguments);
        com.briroto.android.hal.VectorList<com.briroto.android.api.Ticket> tickets = new com.briroto.android.hal.VectorList<com.briroto.android.api.Ticket>();

        com.briroto.android.core.Node body = call.get(com.briroto.android.hal.StringUtil.literal("body"));
        // A missing body gives null, which readTickets accepts by leaving the list empty, so the
        // event is still raised with no tickets.
        TicketCodec.readTickets(tickets, body);
        container.onEvent(null, 2, 1, tickets);
    }
}
