/*
 * Converts groups, their members and invites, and message envelopes to and from generic node
 * trees, with one write method paired with one read method at each level. Writers put fixed string
 * keys on map-like nodes and collect repeated items by adding child nodes to list nodes. Readers
 * look up the same keys and rebuild model objects from ModelFactory, setting each field from its
 * key. writeGroups and readGroups walk a list of groups and call the single-group methods, which
 * in turn call the member and invite methods. Destinations inside envelopes are written and read
 * by TicketCodec.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Account;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.CodeConverter;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Peer;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Message3;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Status2;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.AccountSink;
import com.briroto.android.request.LocationMessage;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.ParticipantSink;
import com.briroto.android.request.ShareSink;
import com.briroto.android.request.TicketBuilder;
import com.briroto.android.request.UserSink;
import com.briroto.android.request.Variant;

class GroupSerializer
{
    // Write out groups to the specified tree
    public static void writeGroups(Collection2<Account> src, Node tree)
    {
        // Loop over items and write out to the tree
        int count = src.size();
        for (int ii = 0; ii < count; ++ii)
        {
            // Each account must be an AccountSink or the cast fails; every group becomes one node
            // added to the tree in list order.
            AccountSink group = (AccountSink)src.get(ii);
            Node node = Builder.createNode(2);
            GroupSerializer.writeGroup(group, node);
            tree.add(node);
        }
    }

    // Write group itself
    public static void writeGroup(AccountSink group, Node tree)
    {
        // Write out top level fields only, without members or invites
        writeGroupFields(group, tree, false, false);
    }

    /**
     * Always writes id, type_id and name. Members and invites are written only when the matching
     * flag is true and the collection is non-empty, so an empty collection leaves its key out
     * rather than writing an empty array. writeGroup passes false for both flags, so trees built
     * by writeGroups carry no members or invites.
     */
    public static void writeGroupFields(AccountSink group,
        Node tree,
        boolean writeMembers,
        boolean writeInvites)
    {
        // Write out top level fields
        tree.put(StringUtil.literal("id"), group.getId());
        // type_id comes from group.remove(), and readGroup restores it with setSubtitle.
        tree.put(StringUtil.literal("type_id"), group.remove());
        tree.put(StringUtil.literal("name"), group.getName());

        // Write out members if we have any
        if (writeMembers)
        {
            Collection2<Participant2> children = group.getParticipants();
            int mcount = children.size();
            if (mcount > 0)
            {
                // Save out our array
                Node somemNode = new Variant(1);
                // The list node built with 1 receives add calls, and each map built with 2
                // receives put calls; this pairing holds for every array and map this class
                // builds.
                for (int jj = 0; jj < mcount; ++jj)
                {
                    Node someNode = new Variant(2);
                    GroupSerializer.writeMember(children.get(jj), someNode);
                    somemNode.add(someNode);
                }
                tree.put(StringUtil.literal("members"), somemNode);
            }
        }

        // Write out invites if we have any
        if (writeInvites)
        {
            Collection2<Message3> tickets = group.getMessages();
            int rcount = tickets.size();
            if (rcount > 0)
            {
                // Save out our array
                Node saleNode = new Variant(1);
                for (int kk = 0; kk < rcount; ++kk)
                {
                    Node someNode = new Variant(2);
                    GroupSerializer.writeInvite(tickets.get(kk), someNode);
                    saleNode.add(someNode);
                }
                tree.put(StringUtil.literal("invites"), saleNode);
            }
        }
    }

    // Write group member/requests
    public static void writeMember(Participant2 source, Node tree)
    {
        // Write out member itself
        tree.put(StringUtil.literal("member_id"), source.getAddress());
        tree.put(StringUtil.literal("user_id"), source.getDisplayName());

        // Write out ticket if present
        Status2 ticket = source.getStatusRecord();
        // The ticket and the request are written under the same two inner keys, invite_code from
        // getUrl and ticket_id from getKey; readMember rebuilds them as status data created with 1
        // and 2 respectively.
        if (null != ticket)
        {
            // Allocate ticket
            Node caveatMap = new Variant(2);
            caveatMap.put(StringUtil.literal("invite_code"), ticket.getUrl());
            caveatMap.put(StringUtil.literal("ticket_id"), ticket.getKey());
            tree.put(StringUtil.literal("ticket"), caveatMap);
        }

        // Write out request if present
        Status2 request = source.getLastStatus();
        if (null != request)
        {
            // Allocate request
            Node resultMap = new Variant(2);
            resultMap.put(StringUtil.literal("invite_code"), request.getUrl());
            resultMap.put(StringUtil.literal("ticket_id"), request.getKey());

            // Write out the invitees
            Node links = new Variant(2);
            Collection2<Peer> aliases = request.getLinks();
            // A null link collection counts as empty, so both null and empty write type all with
            // no members key. One or more links write type list plus a members array that holds
            // only each peer's address.
            int acount = (null != aliases) ? aliases.size() : 0;
            if (acount > 0)
            {
                links.put(StringUtil.literal("type"), StringUtil.literal("list"));
                Node submNode = new Variant(1);
                for (int mm = 0; mm < acount; ++mm)
                {
                    Peer alias = aliases.get(mm);
                    Node submeNode = new Variant(2);
                    submeNode.put(StringUtil.literal("member_id"), alias.getAddress());
                    submNode.add(submeNode);
                }
                links.put(StringUtil.literal("members"), submNode);
            }
            else
            {
                links.put(StringUtil.literal("type"), StringUtil.literal("all"));
            }

            resultMap.put(StringUtil.literal("invitees"), links);
            tree.put(StringUtil.literal("request"), resultMap);
        }
    }

    // Write group invite
    public static void writeInvite(Message3 source, Node tree)
    {
        //  Write out top level fields
        tree.put(StringUtil.literal("invite_id"), source.remove());
        // invite_id comes from source.remove(); created_time is the start time, which readInvite
        // reads back as a long.
        tree.put(StringUtil.literal("created_time"), source.getStartTime());

        // Write out details of invite destination if available
        Invite invite = source.getTicketRef();
        // type, name and address are written only when there is a ticket reference; the type code
        // goes through CodeConverter and is parsed back in readInvite.
        if (null != invite)
        {
            tree.put(StringUtil.literal("type"), CodeConverter.describeCode(invite.getType()));
            tree.put(StringUtil.literal("name"), invite.getName());
            tree.put(StringUtil.literal("address"), invite.getAddress());
        }

        // Write out inviter if available
        Peer inviter = source.getFrom();
        // The inviter is optional and, when present, is stored as its own map with an address and
        // a display name.
        if (null != inviter)
        {
            Node submNode = new Variant(2);
            submNode.put(StringUtil.literal("member_id"), inviter.getAddress());
            submNode.put(StringUtil.literal("user_id"), inviter.getDisplayName());
            tree.put(StringUtil.literal("inviter"), submNode);
        }
    }

    // Write out envelope details
    public static void writeEnvelope(Ticket source, Node tree)
    {
        // Set basic fields
        tree.put(StringUtil.literal("duration"), source.getDuration());

        // Optional fields
        String messageType = source.getDestination();
        // message is written only when non-empty and destination only when a target exists, while
        // reference is skipped only when null, so an empty name is still written. readEnvelope
        // maps duration to setFlags, message to setName and reference to setPath.
        if (!StringUtil.isEmpty(messageType))
        {
            tree.put(StringUtil.literal("message"), messageType);
        }

        Destination loc = source.getTarget();
        if (null != loc)
        {
            Node destination = new Variant(2);
            // The destination's own fields are written by TicketCodec into a separate map.
            TicketCodec.writeDestination(loc, destination);
            tree.put(StringUtil.literal("destination"), destination);
        }

        String reference = source.getName();
        if (null != reference)
        {
            tree.put(StringUtil.literal("reference"), reference);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    // Load groups from the tree into specified collection
    public static void readGroups(VectorList<Account> dest, Node tree)
    {
        // Create a group for each item in the tree
        if (null != tree)
        {
            // A null tree yields no groups; otherwise each child node becomes one new group
            // appended to dest in tree order.
            int count = tree.size();
            for (int ii = 0; ii < count; ++ii)
            {
                // Save this group
                Node node = tree.get(ii);
                AccountSink group = ModelFactory.createOwnerList();
                GroupSerializer.readGroup(group, node);
                dest.addElement(group);
            }
        }
    }

    // Restore group itself
    public static void readGroup(AccountSink group, Node tree)
    {
        // Read top level fields
        group.setId(tree.getString(StringUtil.literal("id")));
        // Restores the type_id written from group.remove() by way of setSubtitle.
        group.setSubtitle(tree.getString(StringUtil.literal("type_id")));
        group.setName(tree.getString(StringUtil.literal("name")));

        // Load members if we have any
        Node member = tree.get(StringUtil.literal("members"));
        // Members and invites are optional keys; when a key is absent the group gets none, which
        // is always the case for trees written by writeGroup.
        if (null != member)
        {
            int count = member.size();
            for (int jj = 0; jj < count; ++jj)
            {
                Node someNode = member.get(jj);
                // Each member node gets its own fresh account set before being added as a share.
                ShareSink someMember = ModelFactory.createAccountSet();
                GroupSerializer.readMember(someMember, someNode);
                group.addShare(someMember);
            }
        }

        // Load invites
        Node invite = tree.get(StringUtil.literal("invites"));
        if (null != invite)
        {
            int count = invite.size();
            for (int jj = 0; jj < count; ++jj)
            {
                Node someNode = invite.get(jj);
                TicketBuilder saleInvite = ModelFactory.createCardEntry();
                GroupSerializer.readInvite(saleInvite, someNode);
                group.addTicket(saleInvite);
            }
        }
    }

    // Restore one member
    public static void readMember(ShareSink member, Node tree)
    {
        // Read member itself
        member.setName(tree.getString(StringUtil.literal("member_id")));
        member.setCardId(tree.getString(StringUtil.literal("user_id")));

        // Load ticket if present
        Node ticket = tree.get(StringUtil.literal("ticket"));
        // The ticket becomes the primary item and the request the secondary item, matching the two
        // blocks in writeMember.
        if (null != ticket)
        {
            // Allocate ticket
            UserSink caveat = ModelFactory.createCardRequestData(1);
            caveat.setUrl(ticket.getString(StringUtil.literal("invite_code")));
            caveat.setCode(ticket.getString(StringUtil.literal("ticket_id")));
            member.setPrimaryItem(caveat);
        }

        // Load request if present
        Node request = tree.get(StringUtil.literal("request"));
        if (null != request)
        {
            // Allocate request
            UserSink caveat = ModelFactory.createCardRequestData(2);
            caveat.setUrl(request.getString(StringUtil.literal("invite_code")));
            caveat.setCode(request.getString(StringUtil.literal("ticket_id")));

            // Read the invitees
            Node invitees = request.get(StringUtil.literal("invitees"));
            // Only the type list reads the members array; type all, or any other value, leaves the
            // request with no entries, matching how writeMember handles a null or empty link
            // collection.
            if (StringUtil.isEqual(invitees.getString(StringUtil.literal("type")), StringUtil.literal("list")))
            {
                Node submNode = invitees.get(StringUtil.literal("members"));
                int count = submNode.size();
                for (int mm = 0; mm < count; ++mm)
                {
                    Node submeNode = submNode.get(mm);
                    ShareSink someSome = ModelFactory.createAccountSet();
                    // Each invitee carries only its address in member_id, the one field
                    // writeMember stores for it.
                    someSome.setName(submeNode.getString(StringUtil.literal("member_id")));
                    caveat.addEntry(someSome);
                }
            }
            member.setSecondaryItem(caveat);
        }
    }

    // Load group invite
    public static void readInvite(TicketBuilder invite, Node tree)
    {
        //  Load top level fields
        invite.setKey(tree.getString(StringUtil.literal("invite_id")));
        invite.setCreated(tree.getLong(StringUtil.literal("created_time")));

        // Add invite destination
        ParticipantSink destination = (ParticipantSink)ApiFactory.newEvent(6, (String) null, (String) null);
        int type = CodeConverter.parseCode(tree.getString(StringUtil.literal("type")));
        destination.setType(type);
        destination.setName(tree.getString(StringUtil.literal("name")));
        destination.setAddress(tree.getString(StringUtil.literal("address")));
        // The destination is added unconditionally, even when the tree has no type, name or
        // address because writeInvite left them out for lack of a ticket reference.
        invite.addMember(destination);

        // Load inviter if available
        Node inviter = tree.get(StringUtil.literal("inviter"));
        // The inviter is read back only when present and is added to the invite through addTicket.
        if (null != inviter)
        {
            ShareSink senNode = ModelFactory.createAccountSet();
            senNode.setName(inviter.getString(StringUtil.literal("member_id")));
            senNode.setCardId(inviter.getString(StringUtil.literal("user_id")));
            invite.addTicket(senNode);
        }
    }

    // Load envelope details from tree
    public static void readEnvelope(com.briroto.android.request.Ticket dest, Node tree)
    {
        // Set basic fields
        long duration = tree.getLong(StringUtil.literal("duration"));
        // duration is narrowed to int for setFlags, so values outside the int range wrap.
        dest.setFlags((int) duration);

        // Optional fields
        String messageType = tree.getString(StringUtil.literal("message"));
        // Name and path are set even when their keys are missing, with whatever getString returns
        // for an absent key.
        dest.setName(messageType);

        String reference = tree.getString(StringUtil.literal("reference"));
        dest.setPath(reference);

        Node destination = tree.get(StringUtil.literal("destination"));
        if (null != destination)
        {
            // A blank location at 0.0, 0.0 is filled by TicketCodec and attached only when
            // readDestination returns null.
            LocationMessage loc = (LocationMessage)ApiFactory.newLocation(0.0, 0.0, null);
            if (null == TicketCodec.readDestination(loc, destination))
            {
                dest.setDest(loc);
            }
        }
    }
}
