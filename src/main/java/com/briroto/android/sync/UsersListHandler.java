package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;

/**
 * Sends the user list to the peer and turns a received list into arrivals for listeners.
 */
class UsersListHandler
    implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("users_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        BrirotoSession ticket = CommandArgs.getTicket(args);

        // Arguments 1 and 2 must be Nodes holding the list type and the invisible-users flag.
        String type = ((Node) args.get(1)).asString();
        boolean includeInvisible = ((Node) args.get(2)).asBoolean();
        // by default return all
        Collection2<Arrival> arrivals = type.equals("standalone")
            ? ticket.getTicketListManager().getArrivals() : ticket.getTicketListManager().getAll();
        
        // get request
        Node request = CommandArgs.createMethodCall(getCommandName());

        // list of contact info
        Node contacts = Builder.newNode(1);

        // serialize users
        ContactCodec.writeContacts(arrivals, contacts, includeInvisible, ticket.getCurrentTime());
        
        // add params
        request.put(StringUtil.literal("body"), contacts);

        // now that we have zeCommand - we send it
        sender.send(session, request);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        Container target = CommandArgs.getTarget(args);

        // try to parse contacts
        VectorList<Arrival> list = new VectorList<Arrival>();
        Node contacts = response.getNode(StringUtil.literal("body"));
        // A reply without a body dispatches nothing, not even an empty list.
        if (contacts != null)
        {
            // parse users
            ContactCodec.readContacts(list, contacts);
            // dispatch
            target.onEvent(null, 2, 65536, list);
        }
    }
}
