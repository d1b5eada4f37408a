package com.briroto.android.request;

import com.briroto.android.core.DistanceEstimator;
import com.briroto.android.core.Node;
import com.briroto.android.core.ProximityDetector;
import com.briroto.android.core.ProximityListener;
import com.briroto.android.core.ProximityTrigger;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

/**
 * Turns each ticket destination into an arrival trigger and reports arrivals to the favorite
 * listener.
 */
class AutoProxTicketProvider implements FavoritesProvider
{
    private static class ArrivalListener implements ProximityListener
    {
        public ArrivalListener(AutoProxTicketProvider owner)
        {
            _owner = owner;
        }

        @Override
        public void arrived(ProximityTrigger trigger)
        {
            _owner.onArrival(trigger);
        }

        @Override
        public void departed(ProximityTrigger trigger)
        {
        }

        private AutoProxTicketProvider _owner;
    }

    private static class SessionEventListener implements EventListener
    {
        protected EventListener getEventListener()
        {
            return StringUtil.wrap(this);
        }

        public void bind(AutoProxTicketProvider owner, Briroto session)
        {
            _owner = owner;
            _session = session;
            _session.addListener(getEventListener());
        }

        public void unbind()
        {
            _session.removeListener(getEventListener());
        }

        @Override
        public void onEvent(Briroto briroto, int eventType, int eventSubtype, Object payload)
        {
            if (1 == eventType)
            {
                // Pick up the new estimator when it changes
                if (0 != (eventSubtype & 0x400))
                {
                    DistanceEstimator estimator = (GeoLocation) ((BrirotoSession) _session).getLocationManager().getLocation();
                    _owner.setEstimator(estimator);
                }
            }
        }

        private AutoProxTicketProvider _owner;
        private Briroto _session;
    }

    public AutoProxTicketProvider()
    {
    }

    @Override
    public void setOwner(Briroto briroto)
    {
        // Save reference to the session
        _session = briroto;
    }

    @Override
    public void setDraft(Ticket draft)
    {
        // Drafts have no destination to watch yet
    }

    @Override
    public void start()
    {
        // Set up map of objects
        _ticketToTrigger = new HashtableMap<Ticket, ProximityTrigger>();

        // Set up the detector object and listener
        _detector = new ArrivalDetector(_session.getScheduler());
        // The detector calls back through this listener, which forwards arrivals to onArrival.
        ArrivalListener listener = new ArrivalListener(StringUtil.wrap(this));
        _detector.setListener(listener);

        // Start listening for estimate changes
        _sessionListener = new SessionEventListener();
        _sessionListener.bind(StringUtil.wrap(this), _session);
    }

    @Override
    public void stop()
    {
        // Tickets are cleared while the map still exists; setting it to null first would make
        // removal fail.
        removeAllTickets();
        _ticketToTrigger = null;
        _ticketListener = null;

        _sessionListener.unbind();
        _sessionListener = null;

        _session = null;
    }

    @Override
    public void load(Node alarm)
    {
        // Nothing to do on this node
    }

    @Override
    public void setListener(FavoriteListener listener)
    {
        _ticketListener = listener;
    }

    @Override
    public void addFavorite(Ticket ticket)
    {
        // Wrap ticket in arrival trigger and add it to detector
        Destination destination = ticket.getTarget();
        String id = ticket.getId();
        // Each ticket gets a trigger at its destination, keyed by the ticket id, with fixed
        // parameters 60.0 and 3.0.
        LocationPoint trigger = new LocationPoint(destination.getLatitude(), destination.getLongitude(), 60.0, 3.0, id);
        _ticketToTrigger.put(ticket, trigger);
        _detector.addPending(trigger);
    }

    @Override
    public void removeTicket(Ticket ticket)
    {
        ProximityTrigger trigger = _ticketToTrigger.get(ticket);
        if (null != trigger)
        {
            _detector.removePending(trigger);
        }
        _ticketToTrigger.remove(ticket);
    }

    public void removeAllTickets()
    {
        // Keys are copied out first because removeTicket changes the map during iteration.
        VectorList<Ticket> tickets = new VectorList<Ticket>();
        Enumeration enumerator = _ticketToTrigger.keys();
        while (enumerator.hasMoreElements())
        {
            tickets.addElement((Ticket)enumerator.nextElement());
        }

        int i, size = tickets.length();
        for (i = 0; i < size; ++i)
        {
            removeTicket(tickets.at(i));
        }
    }

    public void setEstimator(DistanceEstimator estimator)
    {
        _detector.setEstimator(estimator);
    }

    public void onArrival(ProximityTrigger trigger)
    {
        // Find the ticket 
        Enumeration enumerator = _ticketToTrigger.keys();
        Ticket ticket = null;
        while (enumerator.hasMoreElements())
        {
            Ticket candidate = (Ticket)enumerator.nextElement();
            // Matched by identity; if several tickets shared one trigger, the last one enumerated
            // wins.
            if (_ticketToTrigger.get(candidate) == trigger)
            {
                ticket = candidate;
            }
        }

        if (null != ticket)
        {
            // Builds the log line only when the level allows level 1.
            if (Logger2.getEffectiveLevel() <= 1)
            {
                Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket arrival triggered] Provider: AutoProxProvider ");
            }

            if (null != _ticketListener)
            {
                _ticketListener.onFavorite(ticket);
            }
        }
    }

    private Briroto _session;
    private HashtableMap<Ticket, ProximityTrigger> _ticketToTrigger;
    private FavoriteListener _ticketListener;
    private ProximityDetector _detector;
    private SessionEventListener _sessionListener;
}
