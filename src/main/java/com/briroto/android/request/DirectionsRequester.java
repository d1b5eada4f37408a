package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Leg;
import com.briroto.android.api.Navigator;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Progress;
import com.briroto.android.api.Destination;
import com.briroto.android.core.LatLng;
import com.briroto.android.core.Location;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/**
 * Keeps directions current for the tickets heading to one destination. It requests directions when
 * forced, when the timer fires after 60 seconds, or once a location arrives. While paused, or
 * while a request is still outstanding, it asks for nothing.
 */
class DirectionsRequester implements TicketSession
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public DirectionsRequester(Destination listener)
    {
        _listener = listener;
        _pendingTickets = new HashtableMap<Ticket, Long>();
        _requesting = false;
        _lastUpdate = 0;
        _paused = false;
    }

    //--------------------------------------------------------------------------------
    // Interface (TicketSession)
    //--------------------------------------------------------------------------------

    @Override
    public void attach(BrirotoSession session)
    {
        // A second attach() is ignored while a session is already set; stop() has to run before a
        // new session can be taken.
        if (null == _session)
        {
            _session = session;
        }
    }

    @Override
    public void stop()
    {
        if (null != _session)
        {
            cancelTimer();
            removeLocationListener();
            _session = null;
        }
    }

    @Override
    public void setPaused(boolean paused)
    {
        if (paused != _paused)
        {
            _paused = paused;
            // Un-pausing does not restart the timer; the next refresh or added ticket restarts the
            // cycle.
            if (_paused)
            {
                cancelTimer();
            }
        }
    }

    @Override
    public Destination getDestination()
    {
        return _listener;
    }

    @Override
    public void addTicket(Ticket ticket)
    {
        // Add to our collection
        _pendingTickets.put(ticket, Long.valueOf(0));

        // And grab initial directions
        requestDirections(true);
    }

    @Override
    public void removeTicket(Ticket ticket)
    {
        // Remove from collection
        _pendingTickets.remove(ticket);

        // Are we all done?
        if (0 == _pendingTickets.size())
        {
            cancelTimer();
        }
    }

    @Override
    public boolean hasTickets()
    {
        return (0 < _pendingTickets.size());
    }

    @Override
    public void refresh()
    {
        // Directions are being force refreshed
        requestDirections(true);
    }

    @Override
    public void start()
    {
        // Asks for directions unless the last ones are still close enough to use.
        requestDirections(false);
    }

    @Override
    public void setActive(boolean active)
    {
        setPaused(!active);
    }

    @Override
    public LatLng getLocation()
    {
        return _lastLocation;
    }

    @Override
    public boolean isRunning()
    {
        return _requesting;
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private void onDirectionsResult(long timeSent, long timeReceived, final Progress progress)
    {
        _requesting = false;

        // A result that arrives after stop() is dropped and does not schedule anything.
        if (null == _session)
        {
            return;
        }

        // Did we have success?
        if ((0 != timeSent) && (0 != timeReceived))
        {
            // Update our time
            _lastUpdate = timeReceived;

            // Process all tickets associated with this provider
            Enumeration<Ticket> en = _pendingTickets.keys();
            while (en.hasMoreElements())
            {
                // Any work to be done?
                Ticket ticket = en.nextElement();
                if (ticket.isLive())
                {
                    // Pass along updated directions for all tickets of this type
                    ticket.update(
                        1,
                        timeSent,
                        timeReceived,
                        ((null != progress) && ticket.isSharing()) ? 1 : -1,
                        progress);
                }
            }
        }
        else
        {
            // No usable result, so the next request must not reuse it
            _lastLocation = null;
        }

        // Schedule the next time to grab directions
        scheduleTimer();
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private void scheduleTimer()
    {
        if (!_paused)
        {
            // Cancels any earlier timer first, so at most one is ever scheduled.
            cancelTimer();
            _timer = new DirectionsTimer(StringUtil.wrap(this));
            _session.getListener().schedule(_timer, 60 * 1000L);
        }
    }

    private void cancelTimer()
    {
        if (null != _timer)
        {
            _session.getListener().cancel(_timer);
            _timer = null;
        }
    }

    private void addLocationListener()
    {
        // No location, make sure that we have a location listener
        if (null != _locationListener)
        {
            return;
        }

        _locationListener = new LocationListener2(StringUtil.wrap(this));
        _session.addListener(_locationListener);
    }

    private void removeLocationListener()
    {
        // Are we waiting for a location?
        if (null != _locationListener)
        {
            _session.removeListener(_locationListener);
            _locationListener = null;
        }
    }

    private void onLocationAcquired()
    {
        removeLocationListener();
        requestDirections(true);
    }

    private void onTimerFired()
    {
        // Clears the field before requesting, so the request does not unschedule a timer that has
        // already fired.
        _timer = null;
        requestDirections(false);
    }

    private void requestDirections(boolean force)
    {
        // Already have an outstanding request?
        if ((null == _session) || _requesting || _paused)
        {
            return;
        }

        // Just in case we have a timer already
        cancelTimer();

        // Get current location, do we have one?
        final Location current = _session.getAccountManager().getLocation();
        if (null == current)
        {
            // No location, make sure that we have a location listener
            addLocationListener();
            return;
        }

        // No force update requested and we have not moved far enough?
        if (!force && (null != _lastLocation) && (current.distanceTo(_lastLocation) < 150.0F))
        {
            // Reuse the last result
            onDirectionsResult(_session.getCurrentTime(), _lastUpdate, null);
            return;
        }

        // Make async request to grab the directions
        _requesting = true;
        // The location is stored before the request, so the next distance check is measured from
        // here.
        _lastLocation = current;
        Navigator navigator = _session.getNavigator();
        final Leg leg = navigator.createLeg(
            current,
            _listener,
            navigator.getRefreshInterval());
        if (null != leg)
        {
            leg.addListener(new DirectionsListener(StringUtil.wrap(this)));
        }
        else
        {
            onDirectionsResult(0, 0, null);
        }
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private BrirotoSession _session;
    private Destination _listener;
    private HashtableMap<Ticket, Long> _pendingTickets;
    private boolean _requesting;
    private long _lastUpdate;
    private Location _lastLocation;
    private boolean _paused;

    private EventListener _locationListener;
    private Runnable _timer;

    //--------------------------------------------------------------------------------
    // Private Classes
    //--------------------------------------------------------------------------------

    private static class DirectionsListener implements EventListener
    {
        private DirectionsRequester _owner;

        public DirectionsListener(DirectionsRequester owner)
        {
            _owner = owner;
        }

        @Override
        public void onEvent(Briroto platform, int type, int code, Object data)
        {
            // Is this directions data?
            if ((19 == type) && (0 != (code & 3)))
            {
                Logger2.log(Logger2.LEVEL_INFO, "[DirectionListener.eventsOccurred] Directions Changed");
                final ViewerSink entry = (ViewerSink)data;
                _owner.onDirectionsResult(entry.getTravelTime(), entry.getDistance(), entry.getPath());
                entry.removeListener(StringUtil.wrap(this));
            }
        }
    }

    private static class LocationListener2 implements EventListener
    {
        private DirectionsRequester _owner;

        public LocationListener2(DirectionsRequester owner)
        {
            _owner = owner;
        }

        @Override
        public void onEvent(Briroto platform, int type, int code, Object data)
        {
            // Is this location data?
            if ((1 == type) && (0 != (code & 0x400)))
            {
                Logger2.log(Logger2.LEVEL_INFO, "[LocationListener.eventsOccurred] Location acquired");
                _owner.onLocationAcquired();
            }
        }
    }

    private static class DirectionsTimer implements Runnable
    {
        private DirectionsRequester _owner;

        public DirectionsTimer(DirectionsRequester owner)
        {
            _owner = owner;
        }

        @Override
        public void run()
        {
            Logger2.log(Logger2.LEVEL_INFO, "[DirectionsTimer.run] Fired");
            _owner.onTimerFired();
        }
    }
}
