/*
 * Converts contacts between model objects and map nodes, with each contact's ticket nested inside.
 * writeContacts filters a list and writes each kept contact through writeContact, and readContacts
 * builds a fresh invite for each node and fills it through readContact. When written, a contact
 * carries at most one ticket, as a one-element tickets list, while reading accepts any number of
 * tickets. Ticket encoding is handed to TicketCodec and avatar encoding to ImageEncoder.
 */
package com.briroto.android.sync;

import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.PermissionModel;

class ContactCodec
{
    /**
     * Hidden contacts are always skipped. Unless forwardCompatible is set, a contact is also
     * skipped when it has no ticket or its ticket expires before checkExpiration. For example,
     * with checkExpiration 1000, a ticket expiring at 999 is dropped and one expiring at 1000 is
     * kept.
     */
    public static void writeContacts(com.briroto.android.core.Collection2<com.briroto.android.api.Arrival> receiver, com.briroto.android.core.Node destination, boolean forwardCompatible, long checkExpiration)
    {
        int count = receiver.size();
        for (int i=0; i<count; ++i)
        {
            com.briroto.android.api.Arrival arrival = receiver.get(i);
            if (!arrival.isVisible())
            {
                continue;
            }

            com.briroto.android.api.Ticket ticket = arrival.getOrigin();
            if ((!forwardCompatible) && ((null == ticket) || (ticket.getExpireTime() < checkExpiration)))
            {
                continue;
            }

            com.briroto.android.core.Node node = com.briroto.android.core.Builder.newNode(2);
            // Contacts written from a list never carry an avatar, since image is passed as false.
            writeContact(arrival, node, false);
            destination.add(node);
        }
    }

    /**
     * An empty id or name is left out rather than written empty. The avatar is written only when
     * image is true and ImageEncoder returns non-null text for the sender's contact.
     */
    public static void writeContact(com.briroto.android.api.Arrival receiver, com.briroto.android.core.Node destination, boolean image)
    {
        String value = receiver.getName();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("id"), value);
        }

        value = receiver.remove();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("name"), value);
        }

        if (image)
        {
            String imageData = ImageEncoder.readText(receiver.getSender().getContact());
            if (null != imageData)
            {
                com.briroto.android.core.Node node = com.briroto.android.core.Builder.newNode(2);
                ImageEncoder.writeImage(imageData, node);
                destination.put(com.briroto.android.hal.StringUtil.literal("avatar"), node);
            }
        }

        com.briroto.android.api.Ticket ticket = receiver.getOrigin();
        if (ticket != null)
        {
            com.briroto.android.core.Node nodeList = com.briroto.android.core.Builder.newNode(1);
            com.briroto.android.core.Node node = com.briroto.android.core.Builder.newNode(2);

            // The nested ticket is written with details on, so a live ticket carries its times and
            // each of its invites carries its view fields.
            TicketCodec.writeTicketFlagged(ticket, node, true);
            nodeList.add(node);
            destination.put(com.briroto.android.hal.StringUtil.literal("tickets"), nodeList);
        }
    }

    public static void readContacts(com.briroto.android.hal.VectorList<com.briroto.android.api.Arrival> destination, com.briroto.android.core.Node receiver)
    {
        if (null != receiver)
        {
            int count = receiver.size();
            for (int i=0; i<count; ++i)
            {
                com.briroto.android.core.Node contactNode = receiver.get(i);

                // Each contact node gets its own invite, so a list of n nodes adds n entries in
                // the same order.
                com.briroto.android.request.Invite invite = ModelFactory.createInvite();
                readContact(invite, contactNode);
                destination.addElement(invite);
            }
        }
    }

    public static void readContact(com.briroto.android.request.Invite destination, com.briroto.android.core.Node receiver)
    {
        destination.setLabel(receiver.getString(com.briroto.android.hal.StringUtil.literal("id")));
        destination.setDescription(receiver.getString(com.briroto.android.hal.StringUtil.literal("name")));

        com.briroto.android.core.Node node = receiver.get(com.briroto.android.hal.StringUtil.literal("tickets"));
        if (node != null)
        {
            int count = node.size();
            for (int i=0; i<count; ++i)
            {
                com.briroto.android.core.Node ticketNode = node.get(i);
                // Tickets here are created with createTicket(true), while readTickets passes
                // false.
                com.briroto.android.request.Ticket ticket = ModelFactory.createTicket(true);
                TicketCodec.readTicket(ticket, ticketNode);
                destination.addTicket(ticket);
            }
        }

        node = receiver.get(com.briroto.android.hal.StringUtil.literal("avatar"));
        if (null != node)
        {
            // A node whose data text does not decode leaves the profile unchanged.
            com.briroto.android.core.ContactInfo ci = ImageEncoder.decodeText(node.getString(com.briroto.android.hal.StringUtil.literal("data")));
            if (null != ci)
            {
                // The profile must be a PermissionModel, or the cast fails.
                PermissionModel pm = (PermissionModel)destination.getProfile();
                pm.setImage(ci);
                pm.setType(2);
            }
        }
    }
}
