package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Node;
import com.briroto.android.core.ProximityListener;
import com.briroto.android.core.ProximityMonitor;
import com.briroto.android.core.ProximityTrigger;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

/**
 * Hands each ticket destination to the platform's proximity monitor (geofencing where supported)
 * as a region, and reports arrivals to the favorite listener.
 */
class PlatformArrivalProvider implements FavoritesProvider
{
    private static class ArrivalListener implements ProximityListener
    {
        public ArrivalListener(PlatformArrivalProvider owner)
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

        private PlatformArrivalProvider _owner;
    }

    public PlatformArrivalProvider()
    {
    }

    @Override
    public void setOwner(Briroto briroto)
    {
        _owner = briroto;
    }

    @Override
    public void setDraft(Ticket draft)
    {
        // A draft has no destination to watch yet
    }

    @Override
    public void start()
    {
        _ticketToRegion = new HashtableMap<Ticket, LocationPoint>();

        // The monitor reports back the region object it was given, so arrivals match by identity.
        BrirotoSession session = (BrirotoSession)_owner;
        _monitor = HalFactory.createGeofenceProvider(session.getContextHolder().getContext());
        _monitor.setProximityListener(new ArrivalListener(StringUtil.wrap(this)));
    }

    @Override
    public void stop()
    {
        // Regions are stopped while the map still exists.
        removeAll();
        _ticketToRegion = null;
        _monitor.setProximityListener(null);
        _monitor = null;
    }

    @Override
    public void load(Node config)
    {
        // The platform monitor takes no settings from this node
    }

    @Override
    public void setListener(FavoriteListener listener)
    {
        _ticketListener = listener;
    }

    @Override
    public void addFavorite(Ticket ticket)
    {
        // Each ticket gets a region at its destination, keyed by the ticket id, with the same
        // parameters the automatic provider uses.
        Destination destination = ticket.getTarget();
        LocationPoint region = new LocationPoint(destination.getLatitude(), destination.getLongitude(), 60.0, 3.0, ticket.getId());
        _ticketToRegion.put(ticket, region);
        _monitor.startMonitoring(region);
    }

    @Override
    public void removeTicket(Ticket ticket)
    {
        LocationPoint region = _ticketToRegion.get(ticket);
        if (null != region)
        {
            _monitor.stopMonitoring(region);
        }
        _ticketToRegion.remove(ticket);
    }

    public void removeAll()
    {
        // Keys are copied out first because removeTicket changes the map.
        VectorList<Ticket> tickets = new VectorList<Ticket>();
        Enumeration<Ticket> enumerator = _ticketToRegion.keys();
        while (enumerator.hasMoreElements())
        {
            tickets.addElement(enumerator.nextElement());
        }

        int i, size = tickets.length();
        for (i = 0; i < size; ++i)
        {
            removeTicket(tickets.at(i));
        }
    }

    private void onArrival(ProximityTrigger trigger)
    {
        Ticket ticket = null;
        Enumeration<Ticket> enumerator = _ticketToRegion.keys();
        while (enumerator.hasMoreElements())
        {
            Ticket candidate = enumerator.nextElement();
            if (_ticketToRegion.get(candidate) == trigger)
            {
                ticket = candidate;
            }
        }

        if ((null != ticket) && (null != _ticketListener))
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket arrival triggered] Provider: PlatformArrivalProvider");
            _ticketListener.onFavorite(ticket);
        }
    }

    private Briroto _owner;
    private HashtableMap<Ticket, LocationPoint> _ticketToRegion;
    private FavoriteListener _ticketListener;
    private ProximityMonitor _monitor;
}
