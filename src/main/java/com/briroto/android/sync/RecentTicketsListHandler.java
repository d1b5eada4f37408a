package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;

/*package*/ class RecentTicketsListHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("recent_tickets_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        BrirotoSession session = CommandArgs.getTicket(data);
        boolean readOnly = ((Node)data.get(1)).getBooleanValue();
        boolean showLabels = ((Node)data.get(2)).getBooleanValue();
        // Peers below protocol version 1.6 get no tickets that carry a card id entry.
        boolean supportLegacy = (msg.getPayload().getVersion() < 1.6);

        Collection2<Ticket> tickets = session.getTickets().getTickets();
        int len = tickets.size();
        VectorList<Ticket> recent = new VectorList<Ticket>(len);
        for (int i = 0; i < len; ++i)
        {
            Ticket ticket = tickets.get(i);
            if (supportLegacy && (null != ticket.getEntry(0, StringUtil.literal("card_id"))))
            {
                continue;
            }

            // stop at the first ticket started two days (in milliseconds) ago or earlier
            if (ticket.getStartTime() <= session.getCurrentTime() - 172800000L)
            {
                break;
            }

            recent.addElement(ticket);
        }

        Node root = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.createNode(1);
        TicketCodec.writeTicketList(recent, body, readOnly, showLabels);
        root.put(StringUtil.literal("body"), body);

        sender.send(msg, root);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        // output response
        Container container = CommandArgs.getTarget(data);
        VectorList<Ticket> list = new VectorList<Ticket>();
        Node body = args.getNode(StringUtil.literal("body"));
        if (body != null)
        {
            TicketCodec.readTickets(list, body);
            container.onEvent(null, 2, 2048, list);
        }
    }
}
