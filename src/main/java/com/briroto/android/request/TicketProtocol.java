/*
 * Turns ticket operations into request objects and hands them to the session's event dispatcher
 * through applyOption or applyOptions. setListener must run first, because it caches the session,
 * the dispatcher and the settings store that most other methods rely on; clearAll drops those
 * references again. Edits to a ticket are sent as lists of items, each built by findWith as a node
 * with keys t, pid, n and v. The other find methods build the v payload for message, destination,
 * eta, route and travel_mode items. A separate long value is stored through remove and read back
 * through size.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.Alert;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Progress;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;

class TicketProtocol implements TicketStore
{
    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Initialization methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setListener(BrirotoSession session)
    {
        this.session = session;
        this.controller = session.getEventDispatcher();
        // The settings store doubles as the time source; its getTime supplies the item timestamps.
        this.timer = session.getSettingsStore();
        // The stored clock value goes back to 0 each time a listener is set.
        this.clock = 0;
    }

    @Override
    public void clearAll()
    {
        this.session = null;
        this.controller = null;
        this.timer = null;
    }

    @Override
    public Node findWith(long added, long pointId, String type, Node value)
    {
        // Wraps any value as an item: t holds the time, pid the point id, n the item name and v
        // the value; for example, findWith(100, 0, message, hi) gives t 100, pid 0, n message, v
        // hi.
        Node appends = new Variant(2);
        appends.putLong(StringUtil.literal("t"), added);
        appends.putLong(StringUtil.literal("pid"), pointId);
        appends.putString(StringUtil.literal("n"), type);
        appends.putNode(StringUtil.literal("v"), value);
        return appends;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Append to ticket.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void addWithMember(Ticket ticket, String comment, Destination dest)
    {
        Node appends = new Variant(1);
        // Time comes through the session's settings store here, the same store setListener cached
        // as timer.
        long now = session.getSettingsStore().getTime();

        // An empty comment and a null destination each add nothing, and with neither present no
        // request is queued.
        if (!StringUtil.isEmpty(comment))
        {
            Node item = findByKey(now, comment);
            appends.add(item);
        }
        if (dest != null)
        {
            Node item = findMember(now, dest);
            appends.add(item);
        }
        if (appends.size() > 0)
        {
            controller.applyOption(new TicketAppendRequest(session, ticket.getTicketId(), appends), true);
        }
    }

    @Override
    public void addWithAction(Ticket ticket, int elapsed, long distance, long start, int status, Progress steps)
    {
        long now = timer.getTime();
        Node item = null;
        Node appends = new Variant(1);
        HashtableMap<String, Node> draft = new HashtableMap<String, Node>();
        // Stays true only if neither eta nor route carried real data, that is, both were cleared
        // or skipped; it is passed as the last argument to applyOptions.
        boolean expired = true;

        // Zero elapsed sends an eta item with an empty Variant, and a positive elapsed with a
        // positive start sends real eta data; anything else, such as a negative elapsed, adds no
        // eta item.
        if (elapsed == 0)
        {
            item = findWith(now, 0, StringUtil.literal("eta"), new Variant());
            appends.add(item);
        }
        else if ((elapsed > 0) && (start > 0))
        {
            item = findAt(now, distance, start);
            appends.add(item);
            expired = false;
        }
        if (item != null)
        {
            draft.put(StringUtil.literal("eta"), item);
        }

        item = null;
        // Route follows the same rule with status and steps: 0 clears it, and a positive status
        // with non-null steps sends the encoded route from findAction.
        if (status == 0)
        {
            item = findWith(now, 0, StringUtil.literal("route"), new Variant());
            appends.add(item);
        }
        else if ((status > 0) && (steps != null))
        {
            item = findAction(now, steps);
            appends.add(item);
            expired = false;
        }
        if (item != null)
        {
            draft.put(StringUtil.literal("route"), item);
        }

        // For example, elapsed 0 and status 3 with steps give two items (eta cleared plus a
        // route), expired false and a draft holding both under eta and route; elapsed -1 and
        // status -1 send nothing.
        if (appends.size() > 0)
        {
            // Unlike the other edits, this one uses applyOptions with false and the expired flag,
            // and it also gives the request the draft map.
            controller.applyOptions(new TicketAppendRequest(session, ticket.getTicketId(), appends, draft), false, expired);
        }
    }

    @Override
    public void addFlagged(Ticket ticket, boolean display, boolean name)
    {
        long now = timer.getTime();
        Node appends = new Variant(1);

        // Each true flag appends an item named message or destination whose value is an empty
        // Variant.
        if (display)
        {
            Node item = findWith(now, 0, StringUtil.literal("message"), new Variant());
            appends.add(item);
        }
        if (name)
        {
            Node item = findWith(now, 0, StringUtil.literal("destination"), new Variant());
            appends.add(item);
        }
        if (appends.size() > 0)
        {
            controller.applyOption(new TicketAppendRequest(session, ticket.getTicketId(), appends), true);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Ticket updates.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void updateTicket(Share share, long added, String type, Node value)
    {
        long now = session.getSettingsStore().getTime();
        Node appends = new Variant(1);
        // added is passed as findWith's point id, so it ends up under pid, while t gets the
        // current time.
        Node item = findWith(now, added, type, value);
        appends.add(item);
        controller.applyOption(new TicketAppendRequest(session, share.getId(), appends), true);
    }

    @Override
    public void addTicket(Ticket ticket)
    {
        controller.applyOption(new TicketDeleteRequest(session, ticket), true);
    }

    @Override
    public void processInvite(Invite invite)
    {
        controller.applyOption(new InviteStatusRequest(session, invite), true);
    }

    @Override
    public void updateMember(Share share, ParticipantSink member)
    {
        // Members of type 0 are never sent: they get status 8 and the share dispatches a change
        // instead.
        if (member.getType() == 0)
        {
            member.setStatus(8);
            share.dispatch(session, 4, 65536, share);
        }
        else
        {
            // Names longer than the session's limit are cut before the member is stored and sent;
            // for example, 40 characters with a limit of 32 keep the first 32, and a null name is
            // left alone.
            int MAX_NAME_LENGTH = session.getSessionStateImpl().getMaxNameLength();
            String name = member.getName();
            if (name != null && name.length() > MAX_NAME_LENGTH)
            {
                member.setName(StringUtil.substring(name, 0, MAX_NAME_LENGTH));
            }
            // The member is added to the object store before the invite request is queued.
            session.getObjectStore().addEntry(member);
            controller.applyOption(new TicketInviteRequest(share, member, session), true);
        }
    }

    @Override
    public void removeMember(Share share, ParticipantSink invite)
    {
        controller.applyOption(new InviteDeleteRequest(session, share, invite), true);
    }

    @Override
    public void updateFlag(Share share, boolean enable)
    {
        controller.applyOption(new TicketRefreshRequest(session, share, enable), true);
    }

    @Override
    public void updateWith(Share share, Node visibility)
    {
        controller.applyOption(new SetVisibilityPost(session, share, visibility), true);
    }

    @Override
    public void updateSlot(Share share, Alert action)
    {
        // Sends the travel_mode value through updateTicket with pid 0, whereas findSlot only
        // builds the item.
        Node value = slotNode(action);
        updateTicket(share, 0, StringUtil.literal("travel_mode"), value);
    }

    @Override
    public void removeTicket(Share share)
    {
        controller.applyOption(new TicketOwnershipRequest(session, share, share.getKey(), share.getPayload()), true);
    }

    @Override
    public void insertTicket(Share share)
    {
        controller.applyOption(new TicketTakeOwnershipRequest(session, share), true);
    }

    @Override
    public void flush()
    {
        controller.applyOption(new InviteSyncRequest(session), true);
    }

    @Override
    public void onAdded(Share ticket)
    {
        controller.applyOption(new TicketCreateRequest(session, ticket), true);
    }

    @Override
    public void onExpired(Share ticket)
    {
        controller.applyOption(new TicketExtendRequest(session, ticket), true);
    }

    @Override
    public void onRemoved(Share ticket)
    {
        controller.applyOption(new TicketExpireRequest(session, ticket), true);
    }

    @Override
    public void onChanged(Share ticket)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[TicketProtocol.appendCompleted] Completing: " + StringUtil.normalize(ticket.getId()));
        long now = timer.getTime();
        Node appends = new Variant(1);
        // Uses the current time as the item timestamp.
        Node item = findWith(now, 0, StringUtil.literal("completed"), new Variant(true));
        appends.add(item);
        controller.applyOption(new TicketUpdateRequest(session, ticket, appends), true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Stored clock value.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public long size()
    {
        // Returns whatever remove last stored, or 0 after setListener.
        return clock;
    }

    @Override
    public void remove(long index)
    {
        // Stores index as the clock value; only size reads it back.
        clock = index;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Value factory methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public Node findByKey(long now, String text)
    {
        // Building a message item also removes that text from the session's friend store, so
        // calling this has a side effect.
        session.getFriendStore().remove(text);
        return findWith(now, 0, StringUtil.literal("message"), new Variant(text));
    }

    @Override
    public Node findMember(long now, Destination place)
    {
        // The destination is also recorded in the session's member list before the item is built.
        session.getMemberList().addMemberItem(place);

        Node node = new Variant(2);
        node.put(StringUtil.literal("lat"), place.getLatitude());
        node.put(StringUtil.literal("lng"), place.getLongitude());
        // The name key is written only for a non-empty name, while lat and lng are always present.
        String name = place.getName();
        if (!StringUtil.isEmpty(name))
        {
            node.putString(StringUtil.literal("name"), name);
        }
        return findWith(now, 0, StringUtil.literal("destination"), node);
    }

    @Override
    public Node findAt(long now, long eta, long eta_ts)
    {
        Node node = new Variant(2);
        node.putLong(StringUtil.literal("eta"), eta_ts);
        node.putLong(StringUtil.literal("eta_ts"), eta);
        return findWith(now, 0, StringUtil.literal("eta"), node);
    }

    @Override
    public Node findAction(long now, Progress updates)
    {
        Node node = new Variant(2);

        // Add encoded points.
        String encoded_points = PolylineCodec.encodePath(updates);
        node.putString(StringUtil.literal("points"), encoded_points);

        // Add src, if present.
        RecordList record_list = (RecordList) updates;
        // src and distance are written only when nonzero; for example, size 3 and state 0 give
        // points and src 3 but no distance key.
        int src_index = record_list.getSize();
        if (src_index != 0)
        {
            node.putNode(StringUtil.literal("src"), new Variant((long) src_index));
        }

        // Add distance, if present.
        int distance = record_list.getState();
        if (distance != 0)
        {
            node.putNode(StringUtil.literal("distance"), new Variant((long) distance));
        }

        return findWith(now, 0, StringUtil.literal("route"), node);
    }

    @Override
    public Node findSlot(long now, Alert message)
    {
        Node slot = slotNode(message);
        return findWith(now, 0, StringUtil.literal("travel_mode"), slot);
    }

    /**
     * A null alert or level 0 gives an empty Variant(); any other level gives a node whose type is
     * TravelMode.modeToString of that level, plus settings when the alert has them.
     */
    private Node slotNode(Alert message)
    {
        Node slot;
        if (message == null)
        {
            slot = new Variant();
        }
        else
        {
            int kind = message.getLevel();
            if (kind == 0)
            {
                slot = new Variant();
            }
            else
            {
                slot = new Variant(2);
                slot.putString(StringUtil.literal("type"), TravelMode.modeToString(kind));
                Node settings = message.getSettings();
                if (null != settings)
                {
                    slot.putNode(StringUtil.literal("settings"), settings);
                }
            }
        }
        return slot;
    }

    // Set during initialization.
    private BrirotoSession session;

    // System references.
    private TicketController controller;
    private TimerSink timer;

    /**
     * Backs size and remove; setListener resets it to 0.
     */
    private long clock;
}
