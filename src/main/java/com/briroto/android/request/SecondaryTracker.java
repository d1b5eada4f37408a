package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Header;
import com.briroto.android.api.Item;
import com.briroto.android.api.ItemList;
import com.briroto.android.api.ReceivedInvite;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Timer2;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Location;
import com.briroto.android.core.Position;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

/**
 * Arrival tracker that watches each ticket with two-phase timers: an "init" geo or ETA trigger
 * schedules "cancel" triggers plus a hard timeout, and the timeout reports arrival unless a cancel
 * trigger fires first.
 */
class SecondaryTracker implements FavoritesProvider {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Constructors                                                                               */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public SecondaryTracker() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Public                                                                                     */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setOwner(Briroto briroto)
    {
        // Store instance of session
        this.briroto = briroto;
    }

    @Override
    public void setDraft(Ticket draft)
    {
        // Drafts have no arrival target to time yet
    }

    @Override
    public void start()
    {
        // All four maps are recreated on every attach, so timers from an earlier session are never
        // carried over.
        timerTargets = new HashtableMap<Item, Ticket>();
        geoTimers = new HashtableMap<Ticket, Header>();
        timeoutTimers = new HashtableMap<Ticket, Timer2>();
        etaTimers = new HashtableMap<Ticket, ReceivedInvite>();

        // Create a handle to session's scheduler
        scheduler = this.briroto.getItems();

        // Start listening for session scheduler events
        eventAdapter = new TimerEventListener();
        // The scheduler delivers timer firings through this adapter, which calls back into
        // onTimerFired.
        eventAdapter.attach(scheduler, StringUtil.wrap(this));
    }

    /**
     * removeAll runs before the maps are nulled because it reads and edits them, and calling
     * stop twice would fail on the null maps.
     */
    @Override
    public void stop()
    {
        // Clear any remaining timers in the tracker
        removeAll();

        // Release all allocated objects and stop listening for events
        listener = null;
        timerTargets = null;
        geoTimers = null;
        timeoutTimers = null;
        etaTimers = null;
        eventAdapter.detach();
        eventAdapter = null;
        briroto = null;
    }

    /**
     * Geo and ETA tracking are each turned on only when both their init and cancel keys are
     * present; a later config without them leaves an earlier setting enabled.
     */
    @Override
    public void load(Node config)
    {
        // Build configuration keys
        String timeoutKey               = StringUtil.literal("timeout");
        String timerCancelRadiusKey     = StringUtil.literal("timer_cancel_radius");
        String timerCancelEtaKey        = StringUtil.literal("timer_cancel_eta");
        String timerInitRadiusKey       = StringUtil.literal("timer_init_radius");
        String timerInitEtaKey          = StringUtil.literal("timer_init_eta");

        // Update arrival configuration parameters
        timeout = config.getLong(timeoutKey);
        // With only one of the two radius keys present, geo timers stay off and the radius values
        // stay unchanged.
        if (config.contains(timerInitRadiusKey) && config.contains(timerCancelRadiusKey))
        {
            geoEnabled = true;
            initRadius = config.getLong(timerInitRadiusKey);
            cancelRadius = config.getLong(timerCancelRadiusKey);
        }
        if (config.contains(timerInitEtaKey) && config.contains(timerCancelEtaKey))
        {
            etaEnabled = true;
            initEta = config.getLong(timerInitEtaKey);
            cancelEta = config.getLong(timerCancelEtaKey);
        }
    }

    @Override
    public void setListener(FavoriteListener listener)
    {
        // Store listener
        this.listener = listener;
    }

    /**
     * The cast requires every ticket passed in to be a TicketPrivate.
     */
    @Override
    public void addFavorite(Ticket ticket)
    {
        // Schedule arrival target monitoring timers
        scheduleTimers((TicketPrivate) ticket);
    }

    @Override
    public void removeTicket(Ticket ticket)
    {
        // Cancel monitoring timers to avoid wasting resources
        cancelTimers((TicketPrivate) ticket);
    }

    /**
     * Tickets are copied out first because cancelTimers removes entries from timerTargets, and
     * doing that while enumerating its keys would be unsafe.
     */
    public void removeAll()
    {
        // Allocate temporary vector to hold timers that we need to cancel
        VectorList<Ticket> timers = new VectorList<Ticket>();

        // Reclaim timers from target<->timer mapping
        Enumeration<Item> iterator = timerTargets.keys();
        // A ticket with two or three timers is collected more than once; the repeat cancel finds
        // no timers and does nothing.
        while (iterator.hasMoreElements())
        {
            Item timer = iterator.nextElement();
            timers.addElement(timerTargets.get(timer));
        }

        // Cancel timers forcefully
        Ticket timer;
        for (int i = 0, count = timers.size(); i < count; ++i)
        {
            timer = timers.elementAt(i);
            cancelTimers((TicketPrivate) timer);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Internal functions                                                                         */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void scheduleTimers(TicketPrivate target)
    {
        // Build ETA and geo timers if enabled
        if (geoEnabled)
        {
            Destination dest = target.getTarget();
            Position location = Builder.of(dest.getLatitude(), dest.getLongitude());

            // Build an advanced invite object
            Header obj = ApiFactory.newInvite(
                    StringUtil.literal("init_geo_") + target.getId(),
                    false,
                    null,
                    location,
                    initRadius,
                    1
            );
            // The reverse map lets onTimerFired find the ticket from the fired item, and the
            // per-type map lets cancelTimers find the item from the ticket.
            timerTargets.put(obj, target);
            // resetTimeout cancels the ticket's earlier triggers first, so put replaces nothing
            // still scheduled.
            geoTimers.put(target, obj);
            scheduler.addItem(obj);
        }
        if (etaEnabled)
        {
            ReceivedInvite obj = ApiFactory.newTimedItemWithCount(
                    StringUtil.literal("init_eta_") + target.getId(),
                    false,
                    null,
                    initEta,
                    1,
                    target
            );
            timerTargets.put(obj, target);
            etaTimers.put(target, obj);
            scheduler.addItem(obj);
        }
    }

    /**
     * Clears whichever of the three timer types exist for the ticket; a ticket with none is
     * ignored.
     */
    private void cancelTimers(TicketPrivate target)
    {
        // Get timers associated with target Ticket.
        Timer2 timeoutTimer = timeoutTimers.get(target);
        Header geoTimer = geoTimers.get(target);
        ReceivedInvite etaTimer = etaTimers.get(target);

        // Cancel these timers and clean up the structures
        // 1. timeout
        if (timeoutTimer != null)
        {
            scheduler.removeItem(timeoutTimer);
            timerTargets.remove(timeoutTimer);
            timeoutTimers.remove(target);
        }

        // 2. geofence
        if (geoTimer != null)
        {
            scheduler.removeItem(geoTimer);
            timerTargets.remove(geoTimer);
            geoTimers.remove(target);
        }

        // 3. eta
        if (etaTimer != null)
        {
            scheduler.removeItem(etaTimer);
            timerTargets.remove(etaTimer);
            etaTimers.remove(target);
        }
    }

    /**
     * Phase two: adds cancel triggers of action 2 and a hard timeout at the current time plus the
     * configured timeout. For example, a current time of 1000 and a timeout of 600 gives a
     * deadline of 1600.
     */
    private void scheduleCancelTimers(TicketPrivate ticket)
    {
        // Drop the init triggers, so the other one cannot start phase two a second time
        cancelTimers(ticket);

        // Add aborting geo-fence timer if enabled
        if (geoEnabled)
        {
            // Build target location
            Destination dest = ticket.getTarget();
            Position location = Builder.of(dest.getLatitude(), dest.getLongitude());

            // Build an advanced invite object
            Header obj = ApiFactory.newInvite(
                    StringUtil.literal("cancel_geo_") + ticket.getId(),
                    false,
                    null,
                    location,
                    cancelRadius,
                    2
            );
            // The init geo trigger was cancelled above, so this is the ticket's only geo entry.
            timerTargets.put(obj, ticket);
            geoTimers.put(ticket, obj);
            scheduler.addItem(obj);
        }

        // Add aborting ETA timer if enabled
        if (etaEnabled)
        {
            // Build an advanced invite object
            ReceivedInvite obj = ApiFactory.newTimedItemWithCount(
                    StringUtil.literal("cancel_eta_") + ticket.getId(),
                    false,
                    null,
                    cancelEta,
                    2,
                    ticket
            );
            timerTargets.put(obj, ticket);
            etaTimers.put(ticket, obj);
            scheduler.addItem(obj);
        }

        // Add a non-repeating hard-timeout to ensure tracking session does not linger
        Timer2 obj = ApiFactory.newTimedItem(
                StringUtil.literal("timeout_") + ticket.getId(),
                false,
                null,
                ((BrirotoSession) briroto).getCurrentTime() + timeout
        );
        timerTargets.put(obj, ticket);
        timeoutTimers.put(ticket, obj);
        scheduler.addItem(obj);
    }

    /**
     * The ticket is reported only here, when the hard timeout fires before any cancel trigger.
     */
    private void onTimeout(TicketPrivate ticket)
    {
        // Hard timeout expired without an abort, so report the arrival
        fireArrival(ticket);
    }

    /**
     * Items missing from timerTargets, such as ones already cancelled, are ignored.
     */
    private void onTimerFired(Item timedEvent)
    {
        // Transport timer signal to other methods with more strictly defined parameters
        TicketPrivate ticket = (TicketPrivate) timerTargets.get(timedEvent);
        if (ticket != null)
        {
            // Take different actions depending on which type of timer was fired
            switch (timedEvent.getRank())
            {
                // Rank 2 is treated as the timeout; a firing is used only while the ticket still
                // holds a timeout entry, so a timeout dropped by resetTimeout does not report
                // arrival.
                case 2:
                {
                    Timer2 timer = (Timer2) timedEvent;
                    if (timeoutTimers.containsKey(ticket))
                    {
                        onTimeout(ticket);
                    }
                    break;
                }

                case 1:
                {
                    Header timer = (Header) timedEvent;
                    // Action 1 marks an init trigger and action 2 marks a cancel trigger, set by
                    // the last argument of newInvite above.
                    if (1 == timer.getTransport())
                    {
                        scheduleCancelTimers(ticket);
                    }
                    else if (2 == timer.getTransport())
                    {
                        // Tracker abort trigger condition.
                        resetTimeout(ticket);
                    }
                    break;
                }

                case 3:
                {
                    ReceivedInvite timer = (ReceivedInvite) timedEvent;
                    if (1 == timer.getTransition())
                    {
                        scheduleCancelTimers(ticket);
                    }
                    else if (2 == timer.getTransition())
                    {
                        // Tracker abort trigger condition.
                        resetTimeout(ticket);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * An abort returns the ticket to phase one by dropping the timeout and scheduling fresh init
     * triggers.
     */
    private void resetTimeout(TicketPrivate ticket)
    {
        // Drop the hard timeout for this ticket
        Timer2 timeoutTimer = timeoutTimers.get(ticket);
        if (timeoutTimer != null)
        {
            scheduler.removeItem(timeoutTimer);
            timerTargets.remove(timeoutTimer);
            timeoutTimers.remove(ticket);
        }

        // Drop the remaining triggers so only the fresh init triggers stay scheduled
        cancelTimers(ticket);

        // Schedule track arrive timers
        scheduleTimers(ticket);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Arrival Events                                                                             */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void fireArrival(Ticket ticket)
    {
        // The arrival is logged only when the logger level is below 2.
        if (2 > Logger2.getEffectiveLevel())
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket arrival triggered] Provider: HybridArrivalProvider ");
        }
        // With no listener set, the arrival is dropped without notice.
        if (null != listener)
        {
            listener.onFavorite(ticket);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* TimerEventListener                                                                         */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static class TimerEventListener implements EventListener
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Public                                                                                     */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public void attach(ItemList scheduler, SecondaryTracker provider)
        {
            this.scheduler = scheduler;
            this.provider = provider;

            // Listen to timer's scheduler
            scheduler.addListener(createListener());
        }

        /**
         * The listener passed here must match the one passed to addListener for the removal to
         * take effect.
         */
        public void detach()
        {
            // Stop listening to scheduler
            scheduler.removeListener(createListener());
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* EventListener                                                                              */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void onEvent(Briroto briroto, int eventId, int timestamp, Object object)
        {
            // Only event 15 with bit 4 set is forwarded; every other scheduler event is ignored.
            if (15 == eventId)
            {
                if ( (timestamp & 4) != 0)
                {
                    // Scheduled event triggered. Use object to retrieve handle to the timer instance
                    Item timer = (Item) object;
                    provider.onTimerFired(timer);
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Protected                                                                                  */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        protected EventListener createListener()
        {
            return StringUtil.wrap(this);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /* Private data area                                                                          */
        ////////////////////////////////////////////////////////////////////////////////////////////////
        private ItemList scheduler;
        private SecondaryTracker provider;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Private data area                                                                          */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Core members
    private Briroto briroto;
    private ItemList scheduler;
    private TimerEventListener eventAdapter;

    // Event listener
    private FavoriteListener listener;

    // State flags
    private boolean geoEnabled = false;
    private boolean etaEnabled = false;

    // State members
    private long timeout = 0;
    private long initRadius;
    private long cancelRadius;
    private long initEta;
    private long cancelEta;

    // Timer event target mapping
    private HashtableMap<Item, Ticket> timerTargets;
    private HashtableMap<Ticket, Header> geoTimers;
    private HashtableMap<Ticket, Timer2> timeoutTimers;
    private HashtableMap<Ticket, ReceivedInvite> etaTimers;
}
