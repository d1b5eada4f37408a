/*
 * Writes a ticket sink back to JSON in the shape GroupJsonReader.readTicket reads. invite_code,
 * ticket_id and reference are put only when non-blank, while an invitees object is always written.
 * The ticket id comes from the sink's point object, not from the sink itself.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Peer;
import com.briroto.android.hal.StringUtil;

class TicketJsonWriter
{
    ////////////////////////////////////////////////////////////////////////////////
    // Write support
    ////////////////////////////////////////////////////////////////////////////////

    public static void writeTicket(UserSink ticketSink, Node jsonObj)
    {
        // Fill in JSON fields from object
        String inviteCode = ticketSink.getKey();
        if (!StringUtil.isBlank(inviteCode))
        {
            jsonObj.putString(StringUtil.literal("invite_code"), inviteCode);
        }

        // If we have an ID, add that, too
        Ticket ticket = (Ticket)ticketSink.getPoint();
        if (null != ticket)
        {
            String id = ticket.getTicketId();
            if (!StringUtil.isBlank(id))
            {
                jsonObj.putString(StringUtil.literal("ticket_id"), id);
            }
        }

        // Reference string
        String reference = ticketSink.getCaption();
        if (!StringUtil.isBlank(reference))
        {
            jsonObj.putString(StringUtil.literal("reference"), reference);
        }

        // Create the "invitees" object
        Node invitees = new Variant(2);
        // If we have participants, add them to the list of invitees
        Collection2<Peer> participants = ticketSink.getLinks();
        // Example: two peers produce invitees
        // {"type":"list","list":[{"member_id":a},{"member_id":b}]}, each member_id taken from the
        // peer's address; a null or empty collection writes {"type":"all"} with no list, which
        // readTicket turns into no entries.
        if ((null != participants) && (0 < participants.size()))
        {
            Node inviteeList = Builder.create(1);
            int count = participants.size();
            for (int i = 0; i < count; ++i)
            {
                Peer identity = participants.get(i);
                Node participant = Builder.create(2);
                participant.putString(StringUtil.literal("member_id"), identity.getAddress());
                inviteeList.add(participant);
            }

            // Configure the JSON structure
            invitees.putString(StringUtil.literal("type"), StringUtil.literal("list"));
            invitees.putNode(StringUtil.literal("list"), inviteeList);
        }
        else
        {
            // Without participants the invitees type is "all"
            invitees.putString(StringUtil.literal("type"), StringUtil.literal("all"));
        }
        // invitees is attached only after its type and optional list are filled in.
        jsonObj.putNode(StringUtil.literal("invitees"), invitees);
    }

}
