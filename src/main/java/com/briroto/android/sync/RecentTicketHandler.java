package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.ModelFactory;

/*package*/ class RecentTicketHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("recent_ticket");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        CommandArgs.getTicket(data);
        Ticket recent = (Ticket)data.get(1);
        boolean appendLegacyPrefix = ((Node)data.get(2)).getBooleanValue();
        Node body = Builder.createNode(2);
        TicketCodec.writeTicketFlagged(recent, body, appendLegacyPrefix);

        Node root = CommandArgs.createMethodCall(getCommandName());
        root.put(StringUtil.literal("body"), body);

        sender.send(msg, root);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        // output response
        Container container = CommandArgs.getTarget(data);
        com.briroto.android.request.Ticket ticket = ModelFactory.createTicket(false);
        Node body = args.getNode(StringUtil.literal("body"));
        if (body != null)
        {
            // Any read error is ignored; the ticket is dispatched as far as it was filled.
            TicketCodec.readTicket(ticket, body);
            container.onEvent(null, 2, 4096, ticket);
        }
    }
}
