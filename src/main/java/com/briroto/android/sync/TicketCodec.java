/*
 * Converts tickets, their invites and their destinations to and from map nodes. The write side is
 * a chain of overloads that each fix defaults and end in writeTicketFull or writeInviteFull. These
 * write optional strings only when present, and add times and view counts only when details is
 * set. The read side mirrors this: readTickets builds one ticket per node through readTicket,
 * which first rejects a bad code, source or message and then fills the ticket, its destination and
 * its invites. Each reader returns an error string on failure and null on success.
 */
package com.briroto.android.sync;

import com.briroto.android.request.CodeParser;
import com.briroto.android.request.LocationMessage;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.Variant;

class TicketCodec
{
    /**
     * Writes every ticket, live or not, with no details.
     */
    public static void writeTickets(com.briroto.android.core.Collection2<com.briroto.android.api.Ticket> receiver, com.briroto.android.core.Node destination)
    {
        writeTicketList(receiver, destination, true, false);
    }

    /**
     * With invites false, tickets that are not live are skipped; with invites true, none are.
     * details is passed down to each ticket and to its invites.
     */
    public static void writeTicketList(com.briroto.android.core.Collection2<com.briroto.android.api.Ticket> receiver, com.briroto.android.core.Node destination, boolean invites, boolean details)
    {
        int count = receiver.size();
        for (int i=0; i<count; ++i)
        {
            com.briroto.android.api.Ticket ticket = receiver.get(i);
            // The cast is reached only when invites is false, and then every entry must be a
            // request-layer Ticket.
            if ((!invites) && (!((com.briroto.android.request.Ticket)ticket).isLive()))
            {
                continue;
            }

            com.briroto.android.core.Node node = com.briroto.android.core.Builder.newNode(2);
            writeTicketFlagged(ticket, node, details);
            destination.add(node);
        }
    }

    public static void writeTicket(com.briroto.android.api.Ticket receiver, com.briroto.android.core.Node destination)
    {
        writeTicketFlagged(receiver, destination, false);
    }

    public static void writeTicketFlagged(com.briroto.android.api.Ticket receiver, com.briroto.android.core.Node destination, boolean details)
    {
        // Both shorter overloads end here with extend_for 0, so the extend_for key is never
        // written through them.
        writeTicketFull(receiver, destination, details, 0);
    }

    /**
     * Duration, invites and state are always written. Name, message and id are left out when
     * empty, while source and code are left out only when null, so an empty source or code is
     * still written. extend_for is written only when it is non-zero. The receiver must be a
     * request-layer Ticket, since it is cast.
     */
    public static void writeTicketFull(com.briroto.android.api.Ticket receiver, com.briroto.android.core.Node destination, boolean details, long extend_for)
    {
        destination.put(com.briroto.android.hal.StringUtil.literal("duration"), receiver.getDuration());

        com.briroto.android.request.Ticket impl = (com.briroto.android.request.Ticket)receiver;
        // The implementation's getName goes under name, and readTicket reads it back through
        // setTicketName. Likewise message is read back through setName.
        String value = impl.getName();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("name"), value);
        }

        value = receiver.getMessage();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("message"), value);
        }

        com.briroto.android.api.Destination dest = receiver.getTarget();
        if (dest != null)
        {
            // Nested map nodes are built directly as Variant here, while the command classes use
            // Builder.newNode.
            com.briroto.android.core.Node node = new Variant(2);
            writeDestination(dest, node);
            destination.put(com.briroto.android.hal.StringUtil.literal("destination"), node);
        }

        value = receiver.getId();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("id"), value);
        }

        // A negative extend_for is written too; only zero is left out.
        if (0 != extend_for)
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("extend_for"), extend_for);
        }

        com.briroto.android.core.Collection2<com.briroto.android.api.Invite> invites = receiver.getInvites();
        // The invites key is always written, as readTicket requires it; a ticket with none gets an
        // empty list.
        int count = invites.size();
        // The list node is created even when there are no invites, so readTicket always finds the
        // key it requires.
        com.briroto.android.core.Node nodeList = new Variant(1);
        for (int i=0; i<count; ++i)
        {
            com.briroto.android.api.Invite invite = invites.get(i);

            com.briroto.android.core.Node node = new Variant(2);
            writeInviteFull(invite, node, details);
            nodeList.add(node);
        }
        destination.put(com.briroto.android.hal.StringUtil.literal("invites"), nodeList);

        // For a live ticket with details on, id is put again without an emptiness check, so an
        // empty id is written here even though the check above left it out.
        if (details)
        {
            if (impl.isLive())
            {
                destination.put(com.briroto.android.hal.StringUtil.literal("id"), receiver.getId());
                // The expire time goes under end_time and the update time under eta. readTicket
                // maps these back to setEnabledAt and setDuration.
                destination.put(com.briroto.android.hal.StringUtil.literal("start_time"), receiver.getStartTime());
                destination.put(com.briroto.android.hal.StringUtil.literal("end_time"), receiver.getExpireTime());
                destination.put(com.briroto.android.hal.StringUtil.literal("eta"), receiver.getUpdateTime());
            }
        }

        // State is written as text through formatLevel, and readTicket reads it back with
        // parseMode.
        destination.put(com.briroto.android.hal.StringUtil.literal("state"), com.briroto.android.api.CodeConverter.formatLevel(receiver.getState()));

        value = impl.getToken();
        if (null != value)
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("source"), value);
        }

        value = receiver.getCode();
        if (null != value)
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("code"), value);
        }
    }

    /**
     * Writes an invite without code or view fields.
     */
    public static void writeInvite(com.briroto.android.api.Invite receiver, com.briroto.android.core.Node destination)
    {
        writeInviteFull(receiver, destination, false);
    }

    /**
     * type is always written, as text from describeCode. Subtype, name and address are written
     * only when non-empty. With details on, code is added when non-empty, and the three view
     * fields are always added. The receiver must be a ParticipantSink.
     */
    public static void writeInviteFull(com.briroto.android.api.Invite receiver, com.briroto.android.core.Node destination, boolean details)
    {
        destination.put(com.briroto.android.hal.StringUtil.literal("type"), com.briroto.android.api.CodeConverter.describeCode(receiver.getType()));

        com.briroto.android.request.ParticipantSink participant = (com.briroto.android.request.ParticipantSink)receiver;
        String value = participant.getSubtype();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("subtype"), value);
        }

        value = receiver.getName();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("name"), value);
        }

        value = receiver.getAddress();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("address"), value);
        }

        if (details)
        {
            value = receiver.getCode();
            if (!com.briroto.android.hal.StringUtil.isEmpty(value))
            {
                destination.put(com.briroto.android.hal.StringUtil.literal("code"), value);
            }

            // viewers, viewing and last_view come from count, flags and updated time, and
            // readInvite maps each back to the matching setter.
            destination.put(com.briroto.android.hal.StringUtil.literal("viewers"), participant.getCount());
            destination.put(com.briroto.android.hal.StringUtil.literal("viewing"), participant.getFlags());
            destination.put(com.briroto.android.hal.StringUtil.literal("last_view"), participant.getUpdatedTime());
        }
    }


    /**
     * Latitude and longitude are always written, and name only if non-empty. readDestination
     * requires only latitude and longitude, so a destination without a name reads back too.
     */
    public static void writeDestination(com.briroto.android.api.Destination receiver, com.briroto.android.core.Node destination)
    {
        destination.put(com.briroto.android.hal.StringUtil.literal("lat"), receiver.getLatitude());
        destination.put(com.briroto.android.hal.StringUtil.literal("lon"), receiver.getLongitude());

        String value = receiver.getName();
        if (!com.briroto.android.hal.StringUtil.isEmpty(value))
        {
            destination.put(com.briroto.android.hal.StringUtil.literal("name"), value);
        }
    }

    /**
     * A null receiver leaves destination unchanged. A ticket that readTicket fails on is left out,
     * so no partly filled ticket is added.
     */
    public static void readTickets(com.briroto.android.hal.VectorList<com.briroto.android.api.Ticket> destination, com.briroto.android.core.Node receiver)
    {
        if (null != receiver)
        {
            int count = receiver.size();
            for (int i=0; i<count; ++i)
            {
                com.briroto.android.core.Node node = receiver.get(i);

                com.briroto.android.request.Ticket ticket = ModelFactory.createTicket(false);
                if (null == readTicket(ticket, node))
                {
                    destination.addElement(ticket);
                }
            }
        }
    }

    /**
     * Fails when type is missing, or when address is missing and ModelFactory knows the parsed
     * type; an invite of an unknown type may have no address. On failure nothing is set on
     * destination. The code and view fields are set only when their keys exist, so values already
     * in destination are otherwise kept.
     */
    public static String readInvite(com.briroto.android.request.ParticipantSink destination, com.briroto.android.core.Node receiver)
    {
        if (!receiver.hasKey(com.briroto.android.hal.StringUtil.literal("type")))
        {
            return ErrorMessages.getInvalidInvite();
        }

        String address = receiver.getString(com.briroto.android.hal.StringUtil.literal("address"));
        // The type is parsed before the address check, because that check depends on the parsed
        // code.
        int code = com.briroto.android.api.CodeConverter.parseCode(receiver.getString(com.briroto.android.hal.StringUtil.literal("type")));
        if (null == address)
        {
            if (ModelFactory.isKnownType(code))
            {
                return ErrorMessages.getInvalidInvite();
            }
        }

        destination.setType(code);
        destination.setSubtype(receiver.getString(com.briroto.android.hal.StringUtil.literal("subtype")));
        destination.setName(receiver.getString(com.briroto.android.hal.StringUtil.literal("name")));
        destination.setAddress(address);

        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("code")))
        {
            destination.setCode(receiver.getString(com.briroto.android.hal.StringUtil.literal("code")));
        }

        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("viewers")))
        {
            // viewers and viewing are read as long and narrowed to int.
            destination.setCount((int)receiver.getLong(com.briroto.android.hal.StringUtil.literal("viewers")));
        }

        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("viewing")))
        {
            destination.setFlags((int)receiver.getLong(com.briroto.android.hal.StringUtil.literal("viewing")));
        }

        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("last_view")))
        {
            destination.setUpdatedTime(receiver.getLong(com.briroto.android.hal.StringUtil.literal("last_view")));
        }
        return null;
    }

    public static String readDestination(LocationMessage destination, com.briroto.android.core.Node receiver)
    {
        // Both lat and lon must be present; name is optional, as the writer leaves an empty one
        // out. Nothing is set on a failure.
        if ((!receiver.hasKey(com.briroto.android.hal.StringUtil.literal("lat"))) ||
            (!receiver.hasKey(com.briroto.android.hal.StringUtil.literal("lon"))))
        {
            return ErrorMessages.getInvalidDestination();
        }

        destination.setLocation(receiver.getDouble(com.briroto.android.hal.StringUtil.literal("lat")), receiver.getDouble(com.briroto.android.hal.StringUtil.literal("lon")));
        destination.setTitle(receiver.getString(com.briroto.android.hal.StringUtil.literal("name")));
        return null;
    }

    /**
     * Checks the duration against the session before the normal read. A duration that is present
     * but not a number, that is negative, or that is above getMaxTicketLength fails; with a
     * maximum of 3600, a duration of 3600 passes and 3600.5 fails. A missing duration is not
     * checked. The cast of briroto to BrirotoSession is reached only when the first two tests
     * pass.
     */
    public static String readTicketChecked(com.briroto.android.request.Ticket destination, com.briroto.android.core.Node receiver, com.briroto.android.api.Briroto briroto)
    {
        // Validate ticket duration before we start building ticket
        if ((receiver.hasKey(com.briroto.android.hal.StringUtil.literal("duration"))))
        {
            if ((!(receiver.get(com.briroto.android.hal.StringUtil.literal("duration")).isLong() || receiver.get(com.briroto.android.hal.StringUtil.literal("duration")).isDouble())) ||
                (0 > receiver.getDouble(com.briroto.android.hal.StringUtil.literal("duration"))) ||
                (((com.briroto.android.request.BrirotoSession)briroto).getSessionStateImpl().getMaxTicketLength() < receiver.getDouble(com.briroto.android.hal.StringUtil.literal("duration"))))
            {
                return ErrorMessages.getInvalidDuration();
            }
        }
        return readTicket(destination, receiver);
    }

    /**
     * The code, source and message checks run before anything is set, so those failures leave
     * destination untouched. After them, fields are set in order, so a later failure in the
     * destination or in an invite returns with the earlier fields already set.
     */
    public static String readTicket(com.briroto.android.request.Ticket destination, com.briroto.android.core.Node receiver)
    {
        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("code")))
        {
            // The decoded value only serves as a check; the raw code text is stored later through
            // setUrl.
            long code = CodeParser.decode(receiver.getString(com.briroto.android.hal.StringUtil.literal("code")));
            if (0L == code)
            {
                return ErrorMessages.getInvalidCode();
            }
        }

        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("source")))
        {
            if (!receiver.get(com.briroto.android.hal.StringUtil.literal("source")).isString())
            {
                return ErrorMessages.getInvalidSource();
            }
        }

        if (receiver.hasKey(com.briroto.android.hal.StringUtil.literal("message")))
        {
            if (!receiver.get(com.briroto.android.hal.StringUtil.literal("message")).isString())
            {
                return ErrorMessages.getInvalidMessage();
            }
        }

        destination.setTicketName(receiver.getString(com.briroto.android.hal.StringUtil.literal("name")));
        // The duration is read as a long, narrowed to int and stored through setFlags.
        destination.setFlags((int)receiver.getLong(com.briroto.android.hal.StringUtil.literal("duration")));
        destination.setName(receiver.getString(com.briroto.android.hal.StringUtil.literal("message")));
        com.briroto.android.core.Node node = receiver.get(com.briroto.android.hal.StringUtil.literal("destination"));
        if (node != null)
        {
            // A fresh location at 0, 0 is filled by readDestination, and a destination missing lat
            // or lon fails the whole ticket.
            LocationMessage destinationImpl = (LocationMessage)com.briroto.android.api.ApiFactory.newLocation(0, 0, null);
            if (null != readDestination(destinationImpl, node))
            {
                return ErrorMessages.getInvalidDestination();
            }
            destination.setDest(destinationImpl);
        }

        // The invites key is required, matching the writer, which always puts it; an empty list is
        // accepted.
        node = receiver.get(com.briroto.android.hal.StringUtil.literal("invites"));
        if (node == null)
        {
            return ErrorMessages.getInvalidInvites();
        }

        int count = node.size();
        for (int i=0; i<count; ++i)
        {
            com.briroto.android.core.Node inviteNode = node.get(i);

            // Invites are added one at a time as each one passes, so a failing third invite
            // returns after the first two were added.
            com.briroto.android.request.ParticipantSink invite = (com.briroto.android.request.ParticipantSink)com.briroto.android.api.ApiFactory.newEvent(6, null, null);
            if (null != readInvite(invite, inviteNode))
            {
                return ErrorMessages.getInvalidInvite();
            }
            destination.addRecord(invite);
        }
        // State, times, token, id and code are read without presence checks. The writer puts
        // start_time, end_time and eta only for live tickets with details on.
        destination.hasFlag(com.briroto.android.api.CodeConverter.parseMode(receiver.getString(com.briroto.android.hal.StringUtil.literal("state"))));
        destination.setStart(receiver.getLong(com.briroto.android.hal.StringUtil.literal("start_time")));
        destination.setEnabledAt(receiver.getLong(com.briroto.android.hal.StringUtil.literal("end_time")), true);
        destination.setDuration(receiver.getLong(com.briroto.android.hal.StringUtil.literal("eta")));
        destination.setToken(receiver.getString(com.briroto.android.hal.StringUtil.literal("source")));
        destination.setHost(receiver.getString(com.briroto.android.hal.StringUtil.literal("id")));
        destination.setUrl(receiver.getString(com.briroto.android.hal.StringUtil.literal("code")));
        return null;
    }
}
