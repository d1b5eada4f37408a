package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.ArrivalList;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.ListImpl;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.RecordList;
import com.briroto.android.request.UserController;

/**
 * Handles the "register" and "unregister" commands by attaching or detaching a per-ticket event
 * listener, and keeps one listener per ticket ID or invite code in a static map.
 */
class LocationUpdateCommand implements Command
{
    /**
     * Relays ticket events for one registration back over the connection that asked for them.
     */
    private static class LocationListener2 implements EventListener
    {
        public LocationListener2(MessageSender connection, Message2 sink, BrirotoSession session, String ticketId, String inviteCode)
        {
            // Initialize
            m_sink = sink;
            m_connection = connection;
            m_session = session;
            m_ticketId = ticketId;
            m_inviteCode = inviteCode;
            m_firstUpdate = true;
            m_pendingLocations = new ListImpl<Location>();
        }

        @Override
        public void onEvent(Briroto eventSrc, int eventType, int eventCode, Object extra)
        {
            // Check event item type
            if (4 == eventType)
            {
                // Bit 0x80 on an event of type 4 sends the whole ticket at once; bit 0x40 triggers
                // a standalone users request instead. Both can fire for the same event.
                if (0 != (eventCode & 0x80))
                {
                    // Send update
                    sendLocationUpdate((Ticket)extra);
                }

                if (0 != (eventCode & 0x40))
                {
                    // Send standalone update
                    sendStandaloneUpdate();
                }
            }
            else if (1 == eventType)
            {
                // Locations are gathered into batches so that each progress change does not cause
                // its own send.
                if (0 != (eventCode & 0x400))
                {
                    // Get Arrival
                    Arrival arrival = eventSrc.getSession().getFirst();

                    // Get the ticket
                    Ticket ticket = arrival.getOrigin();

                    // Without progress, queue the arrival's value; otherwise the newest progress location
                    if (ticket.getProgress().getCount() == 0)
                    {
                        // With no progress recorded, the arrival's value is queued in place of a
                        // location.
                        m_pendingLocations.addLast(((com.briroto.android.request.TicketGroup)arrival).getTime());
                    }
                    else
                    {
                        Collection2<Location> locations = ticket.getProgress().getLocations();
                        m_pendingLocations.addLast(locations.at(locations.length() - 1));
                    }

                    // If batch is big enough, or this is first update, trigger send
                    if (m_pendingLocations.length() >= BATCH_SIZE || m_firstUpdate)
                    {
                        // The queued entries are removed from the ticket's progress before
                        // sending, and the queue is cleared only after the send.
                        m_firstUpdate = false;
                        ((RecordList)ticket.getProgress()).removeRecords(m_pendingLocations);
                        sendLocationUpdate(ticket);
                        m_pendingLocations.clear();
                    }
                }
            }
        }

        /**
         * Argument order (session, ticket, invite code, ticket ID) must match what the
         * "location_update" command reads.
         */
        private void sendLocationUpdate(Ticket ticket)
        {
            // Create argument list
            Collection2<Object> args = CommandArgs.listOf(m_session, ticket, m_inviteCode, m_ticketId);

            // Send status
            m_sink.getPayload().sendCommand(m_connection, m_sink, StringUtil.staticString("location_update"), args);
        }

        /**
         * Sends a "standalone" users request through a new handler each time, with a true flag.
         */
        private void sendStandaloneUpdate()
        {
            // Create argument list
            Collection2<Object> args = CommandArgs.listOf(m_session,
                                                          Builder.createString(StringUtil.staticString("standalone")),
                                                          Builder.createBoolean(true));

            // Call update command
            UsersListHandler updateHandler = new UsersListHandler();
            updateHandler.sendRequest(m_connection, m_sink, args);
        }

        private MessageSender m_connection;
        private Message2 m_sink;
        private BrirotoSession m_session;
        private String m_ticketId;
        private String m_inviteCode;
        private boolean m_firstUpdate;
        private ListImpl<Location> m_pendingLocations;
        private static final int BATCH_SIZE = 5;
    }

    @Override
    public String getCommandName()
    {
        return StringUtil.staticString("get_location_updates");
    }

    /**
     * Argument order is fixed: command node, then invite code, then ticket ID. The code and id are
     * added only when they are non-null and not empty.
     */
    @Override
    public void sendRequest(MessageSender connection, Message2 sink, Collection2<Object> args)
    {
        // Extract arguments
        Node command = (Node) args.at(0);
        Node inviteCode = (Node) args.at(1);
        Node ticketId = (Node) args.at(2);

        // Build JSON request
        Node request = CommandArgs.createMethodCall(getCommandName());

        // Build arguments of call
        Node callArgs = Builder.createNode(2);
        callArgs.put(StringUtil.staticString("command"), command);
        if (null != inviteCode && !StringUtil.isEmpty(inviteCode.stringValue()))
        {
            callArgs.put(StringUtil.staticString("code"), inviteCode);
        }
        if (null != ticketId && !StringUtil.isEmpty(ticketId.stringValue()))
        {
            callArgs.put(StringUtil.staticString("id"), ticketId);
        }
        request.put(StringUtil.staticString("arguments"), callArgs);

        // All done
        connection.send(sink, request);
    }

    /**
     * The map of listeners is created lazily on the first "register". An "unregister" that arrives
     * before any register does nothing.
     */
    @Override
    public void handleResponse(MessageSender connection, Message2 sink, Node response, Collection2<Object> args)
    {
        // Extract arguments
        BrirotoSession session = CommandArgs.getTicket(args);
        UserController group = session.getTicketListManager();

        // Go for it
        Node callArgs = response.get(StringUtil.staticString("arguments"));
        if (null != callArgs)
        {
            String inviteCode = callArgs.getString(StringUtil.staticString("code"));
            String ticketId = callArgs.getString(StringUtil.staticString("id"));
            String command = callArgs.getString(StringUtil.staticString("command"));
            if (null != command)
            {
                // Handle as appropriate
                if (StringUtil.isEqual(command, StringUtil.staticString("register")))
                {
                    if (null == listeners)
                    {
                        listeners = new HashtableMap<String, EventListener>();
                    }
                    // Location updates are enabled only when a listener was actually attached. A
                    // duplicate registration for the same key returns false and leaves the setting
                    // unchanged.
                    if (registerListener(session,
                                         group,
                                         ticketId,
                                         inviteCode,
                                         new LocationListener2(connection,
                                                               sink,
                                                               session,
                                                               ticketId,
                                                               inviteCode)))
                    {
                        session.setTracking(true);
                    }
                }
                else if (StringUtil.isEqual(command, StringUtil.staticString("unregister")))
                {
                    if (null != listeners &&
                        unregisterListener(session, group, ticketId, inviteCode))
                    {
                        session.setTracking(false);
                    }
                }
            }
        }
    }

    /**
     * The invite code takes precedence over the ticket ID. A key that is already in the map is
     * never registered twice. A self arrival listens on the clock and enables contacts; any other
     * arrival listens on its ticket and starts tracking.
     */
    private static boolean registerListener(Briroto clock, ArrivalList group, String ticketId, String inviteCode, EventListener listener)
    {
        // Register event listener using appropriate method
        boolean success = false;
        if (null != inviteCode)
        {
            if (null == listeners.get(inviteCode))
            {
                Ticket ticket = group.findTicket(inviteCode);
                if (null != ticket)
                {
                    ticket.addListener(listener);
                    listeners.put(inviteCode, listener);
                    ((com.briroto.android.request.TicketGroup)ticket.getArrival()).setActive(true);
                    success = true;
                }
            }
        }
        else if (null != ticketId)
        {
            if (null == listeners.get(ticketId))
            {
                Arrival arrival = group.findArrival(ticketId);
                if (null != arrival &&
                    (arrival == group.getFirst()))
                {
                    clock.addListener(listener);
                    listeners.put(ticketId, listener);
                    ((com.briroto.android.request.MediaSink)clock.getContacts()).startLocation();
                    success = true;
                }
                else if (null != arrival)
                {
                    Ticket ticket = arrival.getOrigin();
                    if (null != ticket)
                    {
                        ticket.addListener(listener);
                        listeners.put(ticketId, listener);
                        ((com.briroto.android.request.TicketGroup)arrival).setActive(true);
                        success = true;
                    }
                }
            }
        }

        // All done
        return success;
    }

    /**
     * The ticket ID takes precedence here, which is the reverse of registration. The cleanup
     * branch mirrors how that key was registered. Returns false when no listener is stored under
     * the key.
     */
    private static boolean unregisterListener(Briroto clock, ArrivalList group, String ticketId, String inviteCode)
    {
        // If a ticket ID is provided, use that. Otherwise, use the invite code
        if (null != ticketId)
        {
            Arrival arrival = group.findArrival(ticketId);
            EventListener listener = listeners.get(ticketId);
            if (null != listener && ((arrival == group.getFirst())))
            {
                clock.removeListener(listener);
                listeners.remove(ticketId);
                ((com.briroto.android.request.MediaSink)clock.getContacts()).stopLocation(false);
                return true;
            }
            else if (null != listener)
            {
                arrival.getOrigin().removeListener(listener);
                listeners.remove(ticketId);
                ((com.briroto.android.request.TicketGroup)arrival).setActive(false);
                return true;
            }
        }
        else if (null != inviteCode)
        {
            Ticket ticket = group.findTicket(inviteCode);
            EventListener listener = listeners.get(inviteCode);
            if (null != listener)
            {
                Arrival arrival = ticket.getArrival();
                ticket.removeListener(listener);
                listeners.remove(inviteCode);
                ((com.briroto.android.request.TicketGroup)arrival).setActive(false);
                return true;
            }
        }

        // No clean up was done
        return false;
    }

    /**
     * This map is static, so it is shared across every instance and connection.
     */
    private static HashtableMap<String, EventListener> listeners;


}
