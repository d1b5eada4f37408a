/*
 * Builds DOM-style element trees that describe session state for the debugger's Elements view. One
 * tree is a platform_properties node holding the config and the last known location. Another is a
 * users_list node with one user per arrival. A third is a recent_tickets node with each ticket's
 * destination and invitees. Every element comes from createNode, EntityJsonWriter fills a separate
 * attributes node for each one, and setChildren attaches a child collection together with its
 * count.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.MediaSink;
import com.briroto.android.request.TicketGroup;
import com.briroto.android.request.Variant;

/* package */ class DomNodeBuilder
{
    public static void setNodeId(Node hNode, int nodeId)
    {
        hNode.put(StringUtil.literal("nodeId"), nodeId);
    }

    public static void setNodeType(Node hNode, int nodeType)
    {
        hNode.put(StringUtil.literal("nodeType"), nodeType);
    }

    public static void setNodeName(Node hNode, String nodeName)
    {
        hNode.put(StringUtil.literal("nodeName"), nodeName);
    }

    /**
     * childNodeCount is taken from children.size() at this call, so all children must be added
     * first; children added later leave the count behind.
     */
    public static void setChildren(Node hNode, Node children)
    {
        hNode.put(StringUtil.literal("children"), children);
        hNode.put(StringUtil.literal("childNodeCount"), children.size());
    }

    public static void setAttributes(Node hNode, Node attributes)
    {
        hNode.put(StringUtil.literal("attributes"), attributes);
    }

    /**
     * Each element gets nodeType 1 and uses its own hashCode as its nodeId, read right after the
     * name is set; no counter or registry tracks the ids.
     */
    public static Node createNode(String name)
    {
        Node hNode = Builder.create(2);
        setNodeName(hNode, name);
        setNodeId(hNode, hNode.hashCode());
        setNodeType(hNode, 1);

        return hNode;
    }

    public static Node buildPlatformProperties(BrirotoSession page)
    {
        Node hPlatformProperties = createNode(StringUtil.literal("platform_properties"));

        // platform properties
        Node hLeafAttributes = Builder.create( 1 );
        EntityJsonWriter.writeConfig(page, hLeafAttributes, true);
        // The attributes are put directly rather than through setAttributes; the effect is the
        // same put.
        hPlatformProperties.put(StringUtil.literal("attributes"), hLeafAttributes );

        Node hPlatformChildren = Builder.create( 1 );

        // The location child appears only when both the location manager and its location are
        // present. Otherwise the node gets an empty child collection with childNodeCount 0.
        MediaSink settings = page.getLocationManager();
        if( settings != null )
        {
            Location location = settings.getLocation();
            if( location != null )
            {
                Node hLocationProperty = createNode(StringUtil.literal("lastKnownLocation"));
                Node hLocationAttributes = Builder.create( 1 );
                EntityJsonWriter.writeLocation( location, hLocationAttributes, true );
                hLocationProperty.put( StringUtil.literal("attributes"), hLocationAttributes );

                hPlatformChildren.add( hLocationProperty );
            }
        }

        setChildren(hPlatformProperties, hPlatformChildren);

        return hPlatformProperties;
    }

    public static Node buildUsersList(BrirotoSession page)
    {
        // users_list
        Node hUsersList = createNode(StringUtil.literal("users_list"));
        Node hUserChildren = Builder.create( 1 );
        Collection2<Arrival> hArrivals = page.getUserManager().getArrivals();
        for(int i=0, iSize=hArrivals.length(); i<iSize; ++i)
        {
            // Each arrival is cast to TicketGroup, so every arrival from the user manager must be
            // of that type.
            TicketGroup group = (TicketGroup) hArrivals.at(i);

            // user
            Node hUser = createNode(StringUtil.literal("user"));
            Node hUserAttributes = Builder.create( 1 );
            EntityJsonWriter.writeEntityIdentity(group, hUserAttributes, true);
            hUser.put( StringUtil.literal("attributes"), hUserAttributes );
            hUserChildren.add( hUser );
        }
        setChildren(hUsersList, hUserChildren);

        return hUsersList;
    }

    public static Node buildRecentTickets(BrirotoSession page, boolean includeStatusCodes, boolean verbose)
    {
        // recent_tickets
        Node hRecentsList = createNode(StringUtil.literal("recent_tickets"));
        Node hTicketsChildren = Builder.create( 1 );
        Collection2<Ticket> hTickets = page.getMessageManager().getTickets();
        for(int i=0, iSize=hTickets.length(); i<iSize; ++i)
        {
            Ticket ticket = hTickets.at(i);

            // With includeStatusCodes false, only active tickets are listed; with true, every
            // ticket is. For example, three tickets with one inactive give two ticket nodes or
            // three.
            if( includeStatusCodes || ticket.isActive() )
            {
                // ticket
                Node hTicket = createNode(StringUtil.literal("ticket"));
                Node hTicketAttributes = Builder.create( 1 );
                EntityJsonWriter.writeTicket(ticket, hTicketAttributes, verbose, true);
                setAttributes(hTicket, hTicketAttributes);
                Node hTicketChildren = Builder.create( 1 );

                // A ticket's children come in order, destination first and then recipients_list. A
                // ticket with a target and two invites gets childNodeCount 2, and its
                // recipients_list also gets childNodeCount 2.
                Destination destination = ticket.getTarget();
                if( destination != null )
                {
                    // destination
                    Node hDestination = createNode(StringUtil.literal("destination"));
                    Node hDestinationAttributes = Builder.create( 1 );
                    EntityJsonWriter.writePlace( destination, hDestinationAttributes, true );
                    setAttributes(hDestination, hDestinationAttributes);

                    hTicketChildren.add( hDestination );
                }

                Collection2<Invite> hInvites = ticket.getInvites();
                int iInviteCount = hInvites.length();
                // recipients_list is left out entirely when there are no invites, rather than
                // added empty.
                if( iInviteCount > 0 )
                {
                    // recipients_list
                    Node hRecipientsList = createNode(StringUtil.literal("recipients_list"));
                    Node hRecipientsChildren = new Variant( 1 );
                    for(int j=0; j<iInviteCount; ++j)
                    {
                        Invite invite = hInvites.at(j);

                        // invite
                        Node hInvite = createNode(StringUtil.literal("invite"));
                        Variant hInviteAttributes = new Variant( 1 );
                        // verbose is passed on to both the ticket and the invite attribute
                        // writers.
                        EntityJsonWriter.writeParticipant(invite, hInviteAttributes, verbose, true);
                        setAttributes(hInvite, hInviteAttributes);
                        hRecipientsChildren.add( hInvite );
                    }
                    setChildren(hRecipientsList, hRecipientsChildren);
                    hTicketChildren.add( hRecipientsList );
                }

                setChildren(hTicket, hTicketChildren);
                hTicketsChildren.add( hTicket );
            }
        }

        setChildren(hRecentsList, hTicketsChildren);

        return hRecentsList;
    }
}
