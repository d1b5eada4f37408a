package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.AccountInfo;

/*package*/ class PhoneFavoritesListHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("phone_favorites_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        Collection2<AccountInfo> favorites = (Collection2<AccountInfo>)data.get(1);

        int len = favorites.size();
        VectorList<Ticket> outTickets = new VectorList<Ticket>(len);
        for (int i = 0; i < len; ++i)
        {
            AccountInfo favorite = favorites.get(i);
            // Each favorite's address must be a mutable ticket; it is changed in place, taking the
            // favorite's name as owner and a fixed flag value.
            com.briroto.android.request.Ticket info = (com.briroto.android.request.Ticket)favorite.getAddress();
            info.setTicketName(favorite.getName());
            info.setFlags(1800000);
            outTickets.addElement(info);
        }

        // Nothing is sent for an empty favorites list.
        if (0 == outTickets.size())
            return;

        Node body = Builder.createNode(1);
        TicketCodec.writeTickets(outTickets, body);

        Node root = CommandArgs.createMethodCall(getCommandName());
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
        // The ticket list is dispatched even when the body is missing, unlike the other list
        // handler.
        TicketCodec.readTickets(list, body);
        container.onEvent(null, 2, 4, list);
    }
}
