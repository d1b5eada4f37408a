/*
 * Keeps route requests running for shares and adjusts a transport mode from recognized activity.
 * Tracking (_active) keeps a map from each share to a TicketSession requester, and shares whose
 * targets lie within 150 m of a requester's destination use that same requester. Session and
 * ticket events add, replace or remove map entries through updateTracker. Motion (_moving) loads
 * an activity recognizer and keeps a 30 s delayed callback scheduled while the session is started
 * and motion is enabled. onPair takes recognized activities into _activity and _transport. start
 * must come first, since most paths return early while _session is null, and stop undoes listener
 * registration and tracking.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.LatLng;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Leg;
import com.briroto.android.api.Outbox;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.PairCallback;
import com.briroto.android.hal.Scheduler2;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

@SuppressWarnings("HardCodedStringLiteral")
class DirectionsManager implements EventListener, ProfileSink, PairCallback
{
    @Override
    public void setMoving(boolean value)
    {
        // A repeated value returns early, so listener registration and timer updates happen once
        // per change.
        if (value == _moving)
            return;

        // Turning motion on needs a session and a running recognizer; if loadLocation fails,
        // _moving stays false. Turning it off needs only a session.
        if ((null == _session) || (value && !loadLocation()))
            return;

        // _notified is shared with tracking, so the session listener is added once even when both
        // motion and tracking need it.
        if (value && !_notified)
        {
            _session.addListener(asCallback());
            _notified = true;
        }

        _moving = value;

        updateTimer();
    }

    @Override
    public boolean isMoving()
    {
        return _moving;
    }

    /**
     * Refreshes the account manager on every real change. A repeat of the current activity, or a
     * call with no session, does nothing.
     */
    private void setActivity(int newActivity)
    {
        if (newActivity == _activity)
            return;

        if (null == _session)
            return;

        _activity = newActivity;

        _session.getAccountManager().refresh(false);
        // Any activity other than "still" (4).
        if (4 != newActivity)
        {
            _session.getAccountManager().restart();
        }
    }

    @Override
    public int getActivity()
    {
        return _activity;
    }

    @Override
    public boolean isEnabled()
    {
        // True only when motion is on and the last recognized activity is 4, which activityName
        // logs as still.
        return _moving && (4 == _activity);
    }

    @Override
    public void setMode(int mode)
    {
        // Only modes 0, 1, 2, 3 and 5 are passed on; any other value, including 4, is ignored.
        switch (mode)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                setTransport(mode);
                break;
        }
    }

    private void setTransport(int newTransport)
    {
        if (newTransport == _transport)
            return;

        if (null == _session)
            return;

        _transport = newTransport;

        // The new mode goes to the shares' travel modes first, then each tracker is refreshed.
        broadcastState();
        updateTrackers();
    }

    @Override
    public int getRefreshInterval()
    {
        // Returns the transport mode that setMode writes, not a time interval.
        return _transport;
    }

    @Override
    public void setTravelMode(int value)
    {
        // The value is stored even without a session; updateAll then does nothing until start sets
        // _points.
        _travelMode = value;
        updateAll();
    }

    @Override
    public int getMode()
    {
        return _travelMode;
    }

    @Override
    public ViewerSink createRequest(Location start, Location finish, int flags)
    {
        if ((null == _session) || (null == start) || (null == finish))
            return null;

        // The request is built before the provider check, so a missing token under source 4
        // returns null without attaching or queuing anything.
        ViewerSink request = new RouteRequest(_session.getCurrentTime(), start, finish, flags);

        Node params = _session.getSessionStateImpl().getDirectionsProvider();
        Node ex = Builder.createNode(2);
        // Only source 4 needs extra values: the event dispatcher id as base URL, and the session
        // token. TransportBuilder reads both back from ex.
        int src = (int)params.getLong(StringUtil.literal("src"));
        if (4 == src)
        {
            String token = _session.getSessionStateImpl().getToken();
            if (StringUtil.isEmpty(token))
                return null;
            ex.putString(Builder.literal("base_url"), _session.getEventDispatcher().getId());
            ex.putString(Builder.literal("access_token"), token);
        }

        // Attached to the session before TransportBuilder queues its task.
        request.attach(_session);

        TransportBuilder.build(_session.getScheduleManager(), params, ex, request);

        return request;
    }

    @Override
    public void start(BrirotoSession session)
    {
        _session = session;

        _points = _session.getTickets();

        // Reset so that setTracking(true) below counts as a change and starts tracking.
        _active = false;

        // Motion left on across stop() is set up again for the new session.
        if (_moving)
        {
            // Cleared first because setMoving returns early when the value does not change.
            _moving = false;
            setMoving(true);
        }

        if (2 == _session.getPollMode())
        {
            setTracking(true);
        }
    }

    @Override
    public void stop()
    {
        // The timer stops before _location is dropped, because stopTimer does nothing without the
        // recognizer.
        stopTimer();

        _location = null;

        // Tracking stops while _session is still set, since setTracking only stops trackers when
        // there is a session.
        setTracking(false);

        boolean unregister = false;
        if (_notified)
        {
            unregister = true;
            _notified = false;
        }

        // The session listener is removed once, whether motion or tracking registered it.
        if (unregister)
            _session.removeListener(asCallback());

        _points = null;
        _session = null;
    }

    @Override
    public void setTracking(boolean value)
    {
        // Without a session only the flag changes; no trackers are created or stopped.
        if (value != _active)
        {
            if (null != _session)
            {
                if (value)
                {
                    startTracking();
                }
                else
                {
                    stopTracking();
                }
            }

            _active = value;
        }
    }

    private void startTracking()
    {
        if (null == _trackers)
        {
            _trackers = new HashtableMap<Share, TicketSession>();
        }

        boolean register = false;
        if (!_notified)
        {
            register = true;
            _notified = true;
        }

        if (register)
            _session.addListener(asCallback());

        updateAll();
    }

    private void stopTracking()
    {
        // Each share is zeroed only while the session is started; it is then detached from its
        // requester, and that requester is stopped.
        Enumeration<Share> keys = _trackers.keys();
        while (keys.hasMoreElements())
        {
            Share share = keys.nextElement();

            if (_session.isStarted())
            {
                // Zero out the share's values.
                share.update(0, 0L, 0L, 0, null);
            }

            TicketSession requester = _trackers.get(share);
            requester.removeTicket(share);
            requester.stop();
        }

        _trackers.clear();
        _trackers = null;
    }

    @Override
    public void setPaused(boolean value)
    {
        // Pausing only pauses the existing trackers; resuming unpauses them and also refreshes
        // them through updateTrackers.
        if (value == _paused)
            return;

        _paused = value;

        if (!_paused)
        {
            if (_active)
            {
                Enumeration<Share> keys = _trackers.keys();
                while (keys.hasMoreElements())
                {
                    Share share = keys.nextElement();
                    _trackers.get(share).setPaused(false);
                }
            }

            updateTrackers();
        }
        else
        {
            if (_active)
            {
                Enumeration<Share> keys = _trackers.keys();
                while (keys.hasMoreElements())
                {
                    Share share = keys.nextElement();
                    _trackers.get(share).setPaused(true);
                }
            }
        }
    }

    @Override
    public boolean isPaused()
    {
        return _paused;
    }

    @Override
    public void onStateChanged(boolean suspended)
    {
        // In travel mode 1 every share is checked again, since with a nonzero travel mode
        // shouldTrack depends on whether the session is active.
        if (1 == _travelMode)
        {
            updateAll();
        }
        // Existing trackers refresh only when suspended is true.
        if (suspended)
        {
            updateTrackers();
        }
    }

    @Override
    public void onPair(int activity, int bearing)
    {
        Logger2.log(Logger2.LEVEL_INFO, "[DirectionsManager.activityRecognized] Activity: " + activityName(activity));

        switch (activity)
        {
            case 5:
                // Tilting is ignored.
                break;

            default:
                // Update with the last detected activity.
                setActivity(activity);
                setTransport(mapActivity(activity));
                break;
        }
    }

    /**
     * Only activities 1, 2 and 3 set the transport to the same number. Activities 0, 4 and 5, and
     * any unknown value, keep the current transport. For example, activity 3 gives mode 3, while
     * activity 4 leaves a mode of 1 at 1.
     */
    private int mapActivity(int activity)
    {
        int mode = _transport;
        switch (activity)
        {
            case 0:
                mode = _transport;
                break;

            case 1:
                mode = 1;
                break;

            case 2:
                mode = 2;
                break;

            case 3:
                mode = 3;
                break;

            case 4:
                mode = _transport;
                break;

            case 5:
                mode = _transport;
                break;
        }

        return mode;
    }

    @Override
    public void onEvent(Briroto briroto, int type, int code, Object obj)
    {
        // Tracking and motion each handle events separately; both handlers run when both are on.
        if (_active)
        {
            handleEvent(briroto, type, code, obj);
        }

        if (_moving)
        {
            handleStatusEvent(briroto, type, code, obj);
        }
    }

    public void handleEvent(Briroto briroto, int type, int code, Object obj)
    {
        if (1 == type)
        {
            // For type 1 the bits are tested in order and only the first set bit acts. Bit 0x80
            // re-checks the timer and sends the tickets to this listener. Bit 0x20000 tracks and
            // subscribes to a qualifying ticket. Bit 0x40000 updates the tracker and unsubscribes.
            if ((code & 0x80) != 0)
            {
                updateTimer();

                _points.notifyTickets(asCallback());
            }
            else if ((code & 0x20000) != 0)
            {
                Ticket ticket = (Ticket)obj;
                int ticketState = ticket.getState();
                // Only tickets whose state has bit 0x02 or bit 0x10 set are tracked and listened
                // to.
                if ((ticketState & 0x12) != 0)
                {
                    notifyTarget(obj);

                    ticket.addListener(asCallback());
                }
            }
            else if ((code & 0x40000) != 0)
            {
                notifyTarget(obj);

                ((Ticket)obj).removeListener(asCallback());
            }
        }
        else if (4 == type)
        {
            // For type 4 every set bit acts, so one event can call notifyTarget several times.
            // Repeats keep an existing requester whose destination is still within 150 m.
            if ((code & 0x40) != 0)
            {
                notifyTarget(obj);
            }

            if ((code & 8) != 0)
            {
                notifyTarget(obj);
            }

            if ((code & 0x1000000) != 0)
            {
                notifyTarget(obj);
            }

            // Bit 0x4000 matters only in travel mode 1.
            if ((code & 0x4000) != 0)
            {
                if (1 == _travelMode)
                {
                    notifyTarget(obj);
                }
            }

            if ((code & 2) != 0)
            {
                notifyTarget(obj);

                ((Ticket)obj).removeListener(asCallback());
            }

            // Bit 1 gives the share the current transport, with a null second argument.
            if ((code & 1) != 0)
            {
                Share share = (Share)obj;

                share.setTravelMode(new TravelMode(_transport, null));
            }
        }
    }

    public void handleStatusEvent(Briroto briroto, int type, int code, Object obj)
    {
        // Only type 65538 with bit 0x2000 or bit 0x4000 re-checks the timer; both bits lead to the
        // same call.
        if (65538 == type)
        {
            if ((code & 0x2000) != 0)
            {
                updateTimer();
            }

            if ((code & 0x4000) != 0)
            {
                updateTimer();
            }
        }
    }

    private void notifyTarget(Object target)
    {
        // Casts to Share, so callers must pass Share objects.
        updateTracker((Share)target);
    }

    private void broadcastState()
    {
        TravelMode state = new TravelMode(_transport, null);

        Collection2<Ticket> collection = _points.getTickets();
        int count = collection.length();
        for (int i = 0; i < count; ++i)
        {
            Share share = (Share)collection.at(i);
            // The loop stops at the first inactive share, so shares after it keep their old travel
            // mode.
            if (!share.isActive())
                break;

            share.setTravelMode(state);
        }
    }

    private void updateTrackers()
    {
        // Nothing refreshes while paused, while tracking is off, or before startTracking creates
        // the map.
        if (_paused || !_active || (null == _trackers))
            return;

        Enumeration<Share> keys = _trackers.keys();
        while (keys.hasMoreElements())
        {
            Share share = keys.nextElement();
            TicketSession requester = _trackers.get(share);
            requester.refresh();
        }
    }

    private void updateTracker(Share share)
    {
        if (!_active)
            return;

        // Keeps, replaces or drops the requester. A share whose target is 150 m or more from its
        // requester's destination gets a new or nearby requester: a 200 m move replaces it, while
        // a 100 m move keeps it.
        if (shouldTrack(share))
        {
            TicketSession requester = getTracker(share);
            if (null != requester)
            {
                if (!isNear(share.getTarget(), requester.getDestination()))
                {
                    // Out with the old, in with the new.
                    removeTracker(share, requester);
                    addTracker(share);
                }
            }
            else
            {
                addTracker(share);
            }
        }
        else
        {
            TicketSession requester = getTracker(share);
            if (null != requester)
            {
                removeTracker(share, requester);

                // When a share stops being tracked in travel mode 1, its travel mode and times are
                // also cleared, but only if the share is still active.
                if ((1 == _travelMode) && share.isActive())
                {
                    share.setTravelMode((TravelMode)null);
                    share.setTimes(0L, 0L);
                }
            }
        }
    }

    private void updateAll()
    {
        if (null == _points)
            return;

        // Like broadcastState, this stops at the first inactive share.
        Collection2<Ticket> collection = _points.getTickets();
        int count = collection.length();
        for (int i = 0; i < count; ++i)
        {
            Share share = (Share)collection.at(i);
            if (!share.isActive())
                break;

            updateTracker(share);
        }
    }

    private void addTracker(Share share)
    {
        // Reuses any requester whose destination lies within 150 m of this share's target, so
        // nearby shares share one route request. Otherwise a new requester is created and attached
        // to the session.
        TicketSession requester = findTracker(share);
        if (null == requester)
        {
            requester = new DirectionsRequester(share.getTarget());
            requester.attach(_session);
        }
        requester.addTicket(share);

        // put replaces any mapping for this share; updateTracker removes the old mapping first
        // when the target has moved.
        _trackers.put(share, requester);
    }

    private void removeTracker(Share share, TicketSession requester)
    {
        requester.removeTicket(share);
        _trackers.remove(share);
        // A requester is stopped only after its last share has left.
        if (!requester.hasTickets())
        {
            requester.stop();
        }
    }

    private boolean shouldTrack(Share share)
    {
        // Track when travel mode is 0, the session is active or the share was viewed lately, and
        // the share is active, visible, has a destination and has an owner.
        return (((0 == _travelMode) || _session.isActive() || share.isCompletionDue()) && share.isActive() &&
                share.isVisible() && (null != share.getTarget()) && (null != share.getOwner()));
    }

    private TicketSession getTracker(Share share)
    {
        return _trackers.get(share);
    }

    private TicketSession findTracker(Share share)
    {
        // Scans the tracked shares in order and returns the first near requester; several keys can
        // map to the same requester.
        Enumeration<Share> keys = _trackers.keys();
        while (keys.hasMoreElements())
        {
            Share other = keys.nextElement();
            TicketSession requester = _trackers.get(other);
            if (isNear(share.getTarget(), requester.getDestination()))
                return requester;
        }

        return null;
    }

    private boolean isNear(LatLng target, LatLng source)
    {
        // The distance is cut to whole meters before the comparison, so 149.9 m counts as near and
        // 150 m does not.
        double distance = GeoLocation.distanceMeters(target.getLatitude(),
                                                     target.getLongitude(),
                                                     source.getLatitude(),
                                                     source.getLongitude());

        // How close to the previous position do we need to be?
        final int offset = 150;
        return ((int)distance < offset);
    }

    private boolean loadLocation()
    {
        if (null == _location)
        {
            // The recognizer is created on first use and dropped when it is not running, so the
            // next setMoving(true) tries a new one.
            _location = HalFactory.createActivityRecognizer(_session.getContextHolder().getContext());
        }

        boolean isRunning = _location.isRunning();

        if (!isRunning)
        {
            _location = null;
        }

        return isRunning;
    }

    private void updateTimer()
    {
        if (shouldWait())
        {
            startTimer();
        }
        else
        {
            stopTimer();
        }
    }

    private boolean shouldWait()
    {
        return ((_moving && (null != _location) && (null != _session)) &&
                _session.isStarted() && _session.isMotionEnabled());
    }

    private void startTimer()
    {
        if (_running || (null == _location))
            return;

        // Schedules the callback 30000 ms (30 s) ahead; _running prevents a second schedule while
        // one is pending.
        final long timeout = 30000;
        _location.scheduleDelayed(asLocationListener(), timeout);
        _running = true;
    }

    private void stopTimer()
    {
        if (!_running || (null == _location))
            return;

        // Stopping hands the listener to schedule and sets activity and transport to 0 directly,
        // so no broadcast or tracker refresh follows.
        _location.schedule(asLocationListener());

        _activity = 0;
        _transport = 0;

        _running = false;
    }

    private static String activityName(int activity)
    {
        String name;
        switch (activity)
        {
            // Values outside 1 to 5, including 0, are logged as unknown.
            default:
                name = StringUtil.literal("unknown");
                break;

            case 1:
                name = StringUtil.literal("in_vehicle");
                break;

            case 2:
                name = StringUtil.literal("on_bicycle");
                break;

            case 3:
                name = StringUtil.literal("on_foot");
                break;

            case 4:
                name = StringUtil.literal("still");
                break;

            case 5:
                name = StringUtil.literal("tilting");
                break;
        }

        return name;
    }

    private EventListener asCallback()
    {
        return StringUtil.wrap(this);
    }

    private PairCallback asLocationListener()
    {
        return StringUtil.wrap(this);
    }

    /**
     * Session tickets, set by start and cleared by stop; updateAll does nothing while this is
     * null.
     */
    private Outbox _points;
    private boolean _active = false;
    private int _travelMode = 0;
    private int _transport = 0;
    private boolean _moving = false;
    private Scheduler2 _location;
    private boolean _running = false;
    private int _activity = 0;
    /**
     * Created by startTracking and set to null by stopTracking. Values can repeat when several
     * shares use one requester.
     */
    private HashtableMap<Share, TicketSession> _trackers;
    /**
     * True while the session listener is registered; motion and tracking share this flag.
     */
    private boolean _notified = false;
    private boolean _paused = false;
    private BrirotoSession _session;

    /**
     * api.Navigator under the names this class holds: the refresh interval is the transport mode
     * setMode writes, enabling turns motion on, and the priority is the recognized activity, set
     * through the travel mode.
     */
    @Override
    public Leg createLeg(Location start, Location end, int type) { return createRequest(start, end, type); }

    @Override
    public void setRefreshInterval(int interval) { setMode(interval); }

    @Override
    public void setEnabled(boolean enabled) { setMoving(enabled); }

    @Override
    public boolean isAvailable() { return isMoving(); }

    @Override
    public int getPriority() { return getActivity(); }

    @Override
    public void setPriority(int priority) { setTravelMode(priority); }
}
