package com.briroto.android.sync;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Container;
import com.briroto.android.api.Destination;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.LocationMessage;
import com.briroto.android.request.BrirotoSession;

/**
 * Sends the session's destinations to the peer and, on a reply, turns the returned list into
 * destination objects for the target.
 */
class DestinationsListCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("destinations_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Node call = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(1);
        // The body is filled before it is attached to the call, so the peer always gets a list,
        // empty when the session has no destinations.
        writeDestinations(ticket, body);
        call.put(StringUtil.literal("body"), body);
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        Container updateTarget = CommandArgs.getTarget(args);
        VectorList<Destination> destinations = new VectorList<Destination>();
        readDestinations(destinations, node.get(StringUtil.literal("body")));
        // The decoded list is handed over whole, even when empty because the reply had no body.
        updateTarget.onEvent(null, 2, 64, destinations);
    }

    /**
     * Appends one child node per destination, in the order the destination manager returns them.
     */
    public static void writeDestinations(BrirotoSession ticket, Node node) {
        Collection2<Destination> destinations = ticket.getMemberList().getEntries();
        int dim = destinations.size();
        for (int i = 0; i < dim; ++i) {
            Destination d = destinations.get(i);
            Node child = Builder.create(2);
            TicketCodec.writeDestination(d, child);
            node.add(child);
        }
    }

    /**
     * A null node leaves the list untouched, so a reply without a body yields no destinations
     * rather than an error.
     */
    public static void readDestinations(VectorList<Destination> destinations, Node node) {
        if (null != node) {
            int dim = node.size();
            for (int i = 0; i < dim; ++i) {
                Node child = node.get(i);
                // Each entry starts as a place at 0.0, 0.0 with no name; readDestination then
                // overwrites it from the child node.
                LocationMessage destination = (LocationMessage)ApiFactory.newLocation(0.0, 0.0, null);
                TicketCodec.readDestination(destination, child);
                destinations.addElement(destination);
            }
        }
    }
}
