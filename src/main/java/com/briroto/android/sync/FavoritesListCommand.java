package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.Ticket;

/**
 * Exchanges the favorites list, including each favorite's contact preview image when one exists.
 */
class FavoritesListCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("favorites_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Node call = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(1);
        writeFavorites(ticket, body);
        call.put(StringUtil.literal("body"), body);
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        Container updateTarget = CommandArgs.getTarget(args);
        VectorList<com.briroto.android.api.Ticket> list = new VectorList<com.briroto.android.api.Ticket>();
        readFavorites(list, node.get(StringUtil.literal("body")));
        updateTarget.onEvent(null, 2, 8, list);
    }

    public static void writeFavorites(BrirotoSession session, Node node) {
        Collection2<com.briroto.android.api.Ticket> favorites = session.getFavoritesManager().getFavorites();
        int dim = favorites.size();
        for (int i=0; i<dim; ++i)
        {
            com.briroto.android.api.Ticket ticket = favorites.get(i);
            Node fav = Builder.create(2);
            TicketCodec.writeTicket(ticket, fav);
            node.add(fav);
            // Property key 983041 holds the contact info; readFavorites stores it under the same
            // key, so both must change together.
            ContactInfo info = (ContactInfo)ticket.get(983041L);
            String encoded = (null != info) ? ImageEncoder.readText(info) : null;
            // Favorites without contact info or encodable image text get no preview entry.
            if (null != encoded)
            {
                Node data = Builder.create(2);
                ImageEncoder.writeImage(encoded, data);
                fav.put(StringUtil.literal("preview"), data);
            }
        }
    }

    public static void readFavorites(VectorList<com.briroto.android.api.Ticket> list, Node node) {
        if (null != node) {
            int dim = node.size();
            for (int i=0; i<dim; ++i) {
                Node fav = node.get(i);
                // Each entry becomes a fresh ticket filled from the node before it is added.
                Ticket ticket = ModelFactory.createTicket(false);
                TicketCodec.readTicket(ticket, fav);
                list.addElement(ticket);
                Node preview = fav.get(StringUtil.literal("preview"));
                if (null != preview)
                {
                    ContactInfo info = ImageEncoder.decodeText(preview.getString(StringUtil.literal("data")));
                    // A preview whose data cannot be decoded is dropped silently; the ticket is
                    // still kept.
                    if (null != info)
                    {
                        ticket.setProperty(983041L, info);
                    }
                }
            }
        }
    }
}
