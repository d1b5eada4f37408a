package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Handles routines for Request type tickets. This class handles functionality
 * required to support session/ticket handoff between applications.
 */
public class ProviderTicketDetector implements EventPump
{
    /**
     * Constructs a ProviderTicketDetector object.
     *
     * @param session     The core session instance.
     * @param ticketData  Node containing ticket data.
     * @param apiKey      Source application API key.
     * @param sourceId    Source application identifier.
     */
    public ProviderTicketDetector(BrirotoSession session,
                                  Node ticketData,
                                  String apiKey,
                                  String sourceId)
    {
        // Save required state
        _session    = session;
        // The ticket data and API key go to every handoff request unchanged.
        _ticketData = ticketData;
        _apiKey     = apiKey;
        _sourceId   = sourceId;

        // Initialize members
        _pendingTickets = new VectorList<Ticket>();
    }

    /**
     * Initialize the receiver once it has been registered.
     */
    @Override
    public void start()
    {
        // Process the existing tickets
        Collection2<Ticket> tickets = _session.getMessageManager().getTickets();
        // Existing tickets are handled here because tickets added earlier raise no add event for
        // this pump.
        for (int i = 0, j = tickets.length(); i < j; ++i)
        {
            // See if we should initiate handoff or track it
            handleTicket(tickets.at(i));
        }
    }

    /**
     * Shut down the receiver before it gets unregistered.
     */
    @Override
    public void stop()
    {
        // Unregister ourselves from any remaining tickets
        while (_pendingTickets.size() > 0)
        {
            // Pull off all tickets from the list
            untrackTicket(_pendingTickets.elementAt(0));
        }

        // Unregister from the ticket collection
        _session.getMessageManager().removeListener(StringUtil.wrap(this));
    }

    /**
     * Creates a session for the specified ticket and starts handoff if needed.
     *
     * @param ticket  Ticket associated with the session.
     */
    @Override
    public void handoff(Share ticket)
    {
        // Each call queues a new request; calling twice for one ticket queues two.
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ProviderTicketDetector.handoffCore]");
        _session.getEventDispatcher().applyOption(new PoiTicketRequest(_session, ticket, _apiKey, _ticketData, _sourceId), true);
    }

    /**
     * Attempts to start ticket handoff or tracks the ticket for creation.
     *
     * @param ticket  Ticket associated with the session.
     */
    private void handleTicket(Ticket ticket)
    {
        // Check the ticket - ignore anything that is not ours to carry
        Share obj = (Share)ticket;
        // Tickets that cannot be carried are neither tracked nor handed off, so no listener is
        // left on them.
        if (obj.isMine())
        {
            // Create a new session from the ticket or track it
            if (obj.getId() == null)
            {
                // A ticket without an id is not created yet. It is tracked until the completion
                // event.
                trackTicket(ticket);
            }
            else
            {
                handoff(obj);
            }
        }
    }

    @Override
    public void addTicket(TicketPrivate ticket)
    {
        handleTicket(ticket);
    }

    /**
     * Registers to wait for the specified ticket to be created before
     * initiating handoff.
     *
     * @param ticket  Ticket associated with the session.
     */
    private void trackTicket(Ticket ticket)
    {
        // Add the ticket and register for updates
        _pendingTickets.addElement(ticket);
        // Listener removal in untrackTicket relies on wrap(this) matching what was registered
        // here.
        ticket.addListener(StringUtil.wrap(this));
    }

    /**
     * Unregisters from receiving ticket updates.
     *
     * @param ticket  Ticket associated with the session.
     */
    private void untrackTicket(Ticket ticket)
    {
        // removeElement is a no-op if the ticket is absent, so repeated removal events do no harm.
        _pendingTickets.removeElement(ticket);
        ticket.removeListener(StringUtil.wrap(this));
    }

    /**
     * Creates a session for the specified ticket and starts handoff if needed.
     *
     * @param ticket  Ticket associated with the session.
     */
    private void completeTicket(Ticket ticket)
    {
        // Create the new session and unregister from the ticket
        handoff((Share)ticket);
        // Untracking happens after handoff so the ticket stays listed while the request is queued.
        untrackTicket(ticket);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(Briroto session, int type, int flags, Object src)
    {
        Ticket ticket = null;

        // Check for ticket added/changed
        if (1 == type)
        {
            // See if we should subscribe to the ticket collection
            if ((flags & 0x80) != 0)
            {
                _session.getMessageManager().addListener(StringUtil.wrap(this));
            }
            // See if we have a ticket to handle
            else if ((0x20000 & flags) != 0)
            {
                // A newly added ticket takes the same path as existing ones in start(): handoff if
                // it has an id, otherwise track.
                ticket = (Ticket)src;
                handleTicket(ticket);
            }
            // See if we have a ticket to remove
            else if ((0x40000 & flags) != 0)
            {
                ticket = (Ticket)src;
                untrackTicket(ticket);
            }
        }

        // Check for ticket updated/completed
        if (4 == type)
        {
            // Check to see if we've received any updates for tracked tickets
            if ((flags & 1) != 0)
            {
                // A completion event is trusted to come only for tracked tickets, because only
                // those have this listener.
                completeTicket((Ticket)src);
            }
            else if ((flags & 2) != 0)
            {
                untrackTicket((Ticket)src);
            }
        }
    }

    protected BrirotoSession _session;
    protected Node _ticketData;
    private String _sourceId;
    private String _apiKey;
    private VectorList<Ticket> _pendingTickets;
}
