/*
 * Keeps a session's tickets in one list sorted by TicketComparator, with two lookup maps: one by
 * ticket id and one by invite code. attachSession wires the session services, the HistoryCache and
 * a TicketManager2 listener. applyHistory either builds the first baseline from cached expired
 * tickets plus a server snapshot, or merges a later snapshot into the list. addTicket and
 * onTicketCreated send a new ticket and its details to the server as requests. Ticket adds and
 * removals go through insertTicket and removeTicket, which update the list, both maps and the
 * listener together. The class also implements alias methods, a group model and a listener
 * container on its own fields.
 */
package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.api.Alert;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Filter;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Progress;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.ListImpl;
import com.briroto.android.hal.KeyValueStore;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.Status;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Private manager that keeps the list of tickets, their history and lookup indexes.
 */
class HistoryManager implements GroupModel, TicketEvents
{
    private BrirotoSession session;
    private TicketController sessionSettings;
    private TicketStore ticketEvents;
    private Member sessionState;
    private TimerSink clock;
    private KeyValueStore expireTimeStore;
    private TicketManager2 ticketListener;

    /**
     * Usable only after attachSession has called attach on it. detachSession sets it to null.
     */
    private HistoryCache historyCache = new HistoryCache();
    /**
     * Stays false until the first applyHistory. It gates sorting in onRefresh, notifyTickets,
     * setHistoryMode and whether inserts raise an event.
     */
    private boolean historyLoaded = false;
    private VectorList<Ticket> tickets = new VectorList<Ticket>();
    /**
     * Holds only tickets that have a non-null ticket id. A ticket created locally enters this map
     * only in onTicketCreated.
     */
    private HashtableMap<String, Ticket> ticketsById = new HashtableMap<String, Ticket>();
    /**
     * Keyed by invite code. It is kept in step by insertTicket, removeTicket, onAdded and
     * onRemoved.
     */
    private HashtableMap<String, Ticket> ticketsByExternalId = new HashtableMap<String, Ticket>();
    private long lastHistoryTime = 0;
    private long refreshDeadline = 0;
    /**
     * The expire time of the first ticket after the last sort, or 0. It is mirrored into
     * expireTimeStore and bounds the start of a full fetch.
     */
    private long latestExpireTime = 0;
    /**
     * Ids of tickets whose completion arrived while the dispatcher was busy. flushCompletedTickets
     * replays them.
     */
    private VectorList<String> pendingCompleteIds = new VectorList<String>();
    private boolean syncEnabled = true;
    private boolean fullSyncRequested = false;
    private int pollIntervalMs = 60000;
    /**
     * Only 0 or 1 can be set, through setHistoryMode. isTicketCurrent reads it.
     */
    private int historyMode = 0;
    private Comparator<Ticket> ticketOrder = new TicketComparator();
    /**
     * Set by onRefresh and cleared by sortTickets, so each onRefresh causes at most one sort.
     */
    private boolean sortPending = false;

    public HistoryManager()
    {
    }

    private static class TicketComparator implements TicketOrder
    {
        @Override
        public int compare(Ticket o1, Ticket o2)
        {
            return compareTickets(o1, o2);
        }

        /**
         * Orders tickets: active before inactive; among active tickets, watching before not
         * watching, then live before not live; finally by later expire time first. Example: active
         * lhs against inactive rhs gives -1 whatever the times are. Two inactive tickets expiring
         * at 200 and 100 give -1, so the one expiring at 200 comes first.
         */
        public int compareTickets(Ticket lhs, Ticket rhs)
        {
            int result = -1;

            // Find tickets in the active state if any
            boolean showActive1 = ((0x12 & lhs.getState()) != 0);
            boolean showActive2 = ((0x12 & rhs.getState()) != 0);
            if (showActive1 != showActive2) {
                result = showActive1 ? -1 : 1;
            } else {
                if (showActive1) {
                    // Among active tickets, viewed ones are shown first
                    boolean viewed1 = ((TicketImpl)lhs).isWatching();
                    if (viewed1 != ((TicketImpl)rhs).isWatching()) {
                        return viewed1 ? -1 : 1;
                    }

                    // Then expiring ones
                    boolean expiring1 = ((TicketImpl)lhs).isLive();
                    if (expiring1 != ((TicketImpl)rhs).isLive()) {
                        return expiring1 ? -1 : 1;
                    }
                }

                // Latest entry is shown at the top of the list
                long time1 = lhs.getExpireTime();
                long time2 = rhs.getExpireTime();
                // Equal expire times give 0, leaving their order to the sort.
                result = (time1 > time2) ? -1 : ((time1 < time2) ? 1 : 0);
            }
            return result;
        }
    }

    @Override
    public boolean isHistoryLoaded()
    {
        return historyLoaded;
    }

    @Override
    public Collection2<Ticket> getTickets()
    {
        return tickets;
    }

    @Override
    public boolean hasPendingUpdates()
    {
        return hasPendingUpdatesSince(false);
    }

    @Override
    public boolean hasPendingUpdatesSince(boolean soon)
    {
        return isUpdatePending(soon, true);
    }

    /**
     * Only the first ticket is checked; after sorting it is the highest ranked one. soon drops the
     * watching requirement and viewed adds a live requirement. Example: soon=false and viewed=true
     * need the top ticket to be current, watching and live. If that fails, a cached location
     * expire time later than now still counts as pending.
     */
    @Override
    public boolean isUpdatePending(boolean soon, boolean viewed)
    {
        boolean pending = false;
        long currentTime = clock.getTime();

        if (0 < tickets.size()) {
            Ticket top = tickets.elementAt(0);
            pending = isTicketCurrent(top, currentTime) &&
                    (soon || ((TicketImpl)top).isWatching()) && (!viewed || ((TicketImpl)top).isLive());
        }
        // Otherwise fall back to the cached location expire time
        if (!pending) {
            pending = (this.historyCache.locationExpireTime > currentTime);
        }
        return pending;
    }

    @Override
    public void refreshHistory()
    {
        if (session != null) {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[HistoryManager.refresh]");

            // An active ticket is checked first, then whether there is any history to sync; the
            // ticket store is flushed only when both checks allow it.
            if (isUpdatePending(true, false)) {
                Logger2.log(Logger2.LEVEL_VERBOSE, "[HistoryManager.refresh] cancelled: Active ticket");
            } else if (!hasHistoryToSync()) {
                Logger2.log(Logger2.LEVEL_VERBOSE, "[HistoryManager.refresh] cancelled: No need to sync history");
            } else {
                ticketEvents.flush();
            }
        }
    }

    @Override
    public void notifyTickets(EventListener listener)
    {
        // Replays the add event for the leading active tickets, only after history is loaded,
        // while sync is disabled and a session is attached.
        if (this.historyLoaded && !this.syncEnabled && (session != null)) {
            int count = this.tickets.size();
            for (int i = 0; i < count; i++) {
                Ticket ticket = this.tickets.elementAt(i);

                if ((0x12 & ticket.getState()) == 0) {
                    // Stop at the first ticket that isn't active
                    break;
                }

                listener.onEvent(session, 1, 131072, ticket);
            }
        }
    }

    @Override
    public boolean isActionEnabled(Invite ticketInvite)
    {
        boolean enabled = false;

        if ((session != null) && (ticketInvite != null)) {
            // Types 1, 2, 3, 6, 7 and 9 are always enabled, 4, 5 and 10 need a linked account, 8
            // needs the platform name "android", and 11 needs a formatter match. Any other type,
            // or a null invite or session, gives false.
            switch (ticketInvite.getType()) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 9:

                    enabled = true;
                    break;

                case 4:
                case 5:
                case 10:

                    enabled = session.getSessionManagerImpl().hasLinkedAccount(ticketInvite);
                    break;

                case 8:
                    enabled = DeviceInfo.getPlatformName().equals("android");
                    break;

                case 11:
                    enabled = session.getFormatter().findItem(ticketInvite);
                    break;

                default:
                    break;
            }
        }

        return enabled;
    }

    @Override
    public void setSyncEnabled(boolean enabled)
    {
        this.syncEnabled = enabled;
    }

    @Override
    public boolean isSyncEnabled()
    {
        return this.syncEnabled;
    }

    @Override
    public void setFullSyncRequested(boolean sync)
    {
        this.fullSyncRequested = sync;
    }

    @Override
    public boolean isFullSyncRequested()
    {
        return this.fullSyncRequested;
    }

    @Override
    public void setPollInterval(int intervalMs)
    {
        this.pollIntervalMs = intervalMs;
    }

    @Override
    public int getPollInterval()
    {
        return this.pollIntervalMs;
    }

    @Override
    public void setHistoryMode(int mode)
    {
        // Fail silently for invalid states
        if ((session != null) && !this.historyLoaded) {
            switch (mode) {
                case 0:
                case 1:
                    historyMode = mode;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public int getHistoryMode()
    {
        return this.historyMode;
    }

    @Override
    public void addListener(Filter ticketFilter)
    {
        if (ticketListener != null) {
            ticketListener.setFilter(ticketFilter);
        }
    }

    @Override
    public void removeListener()
    {
        if (ticketListener != null) {
            ticketListener.refresh();
        }
    }

    @Override
    public long getLastHistoryTime()
    {
        return this.lastHistoryTime;
    }

    @Override
    public boolean isRefreshDue()
    {
        // True while the current time is still before the deadline that setHistoryTimeInternal set
        // from the last history time plus the refresh interval.
        return (clock.getTime() < this.refreshDeadline);
    }

    @Override
    public Ticket getTicketById(String ticketId)
    {
        // An empty id returns null without touching the map.
        return (StringUtil.isEmpty(ticketId)) ? null : findTicketById(ticketId);
    }

    @Override
    public Ticket getTicketByExternalId(String id)
    {
        // The id is normalized before the lookup, and a null normalized key returns null.
        String key = NormalizedKey.normalize(id);
        return (key == null) ? null : findTicketByExternalId(key);
    }

    @Override
    public void attachSession(BrirotoSession session)
    {
        this.session = session;
        this.sessionSettings = this.session.getEventDispatcher();
        this.ticketEvents = this.session.getTicketStore();
        this.sessionState = this.session.getSessionStateImpl();
        this.clock = this.session.getSettingsStore();
        // The expire time store is opened per context and normalized session id. storeExpireTime
        // writes through it, so this field must be set before anything can sort.
        this.expireTimeStore = HalFactory.create(this.session.getContextHolder().getContext(), this.session.getNormalizedId());
        // The cache loads its stored history here, so its expired tickets are ready before the
        // first applyHistory.
        this.historyCache.attach(session);

        // Start listen for new tickets
        attachListener();
    }

    @Override
    public void detachSession()
    {
        // The cache saves the current list before the loop below empties it.
        this.historyCache.detach(this.tickets);

        // Remove all tickets
        while (this.tickets.size() > 0) {
            // removeTicket takes the ticket out of the list, so element 0 is always the next one.
            // Each removal raises a removal event.
            removeTicket((TicketImpl) tickets.elementAt(0));
        }
        detachListener();
        // Runs while expireTimeStore is still set; it is nulled on the next lines.
        storeExpireTime(0);
        this.historyCache = null;
        this.expireTimeStore = null;
        this.sessionState = null;
        this.sessionSettings = null;
        this.ticketEvents = null;
        this.session = null;
    }

    /**
     * minimize is passed as the cache's refreshing flag, so the history cache is written only when
     * minimize is false. Every ticket saves its own state in either case.
     */
    @Override
    public void saveTickets(boolean minimize)
    {
        // Save history cache
        historyCache.saveIfNeeded(minimize, this.tickets);

        // Save cache with entire ticket state
        Enumeration<Ticket> ticketEnum = this.tickets.elements();
        while (ticketEnum.hasMoreElements()) {
            TicketImpl ticket = (TicketImpl) ticketEnum.nextElement();
            ticket.saveState(minimize);
        }
    }

    @Override
    public boolean isTicketCurrent(Ticket ticket, long currentTime)
    {
        boolean status;
        // In mode 0 a ticket is current while its expire time is after currentTime; for example,
        // expiry 1000 at time 1000 is not current. In mode 1 it is current when state bit 0x02 or
        // 0x10 is set.
        if (this.historyMode == 0) {
            // LoE dictates if the share qualifies
            status = !(ticket.getExpireTime() <= currentTime);
        } else {
            // Otherwise the ticket state decides
            int state = 0x12 & ticket.getState();
            status = (0 != state);
        }
        return status;
    }

    @Override
    public void updateTicketStates(long currentTime)
    {
        int count = tickets.size();
        for (int i = 0; i < count; ++i) {
            TicketImpl ticket = (TicketImpl) tickets.elementAt(i);
            // The scan stops at the first ticket whose state equals 64.
            if (64 == ticket.getState()) {
                break;
            }

            ticket.hasId(currentTime);

            // Only logs a warning; the ticket state is left unchanged.
            if ((ticket.getExpireTime() < currentTime) && (16 == ticket.getState())) {
                Logger2.log(Logger2.LEVEL_WARN, "[HistoryManager.updateState] Invalid ticket state");
            }
        }
    }

    @Override
    public void setHistoryTime(long timeLastHistoryRefreshMs)
    {
        // Only moves forward: a time equal to or older than the stored one is ignored.
        if (timeLastHistoryRefreshMs > this.lastHistoryTime) {
            setHistoryTimeInternal(timeLastHistoryRefreshMs);
        }
    }

    /**
     * Unlike setHistoryTime, this sets the time without comparing it to the stored one, so
     * applyHistory can set any positive snapshot time.
     */
    private void setHistoryTimeInternal(long timeLastHistoryRefreshMs)
    {
        lastHistoryTime = timeLastHistoryRefreshMs;
        refreshDeadline = sessionState.getRefreshInterval() + timeLastHistoryRefreshMs;
    }

    //  Sync methods

    private boolean hasHistoryToSync()
    {
        // A forced refresh always syncs. With pending state or group ownership, being owner or
        // having history is enough; otherwise history is needed.
        return sessionState.isForceRefresh() ||
                ((sessionState.hasPendingState() || sessionState.isGroupOwner()) ? (sessionState.isOwner() || sessionState.hasHistory())
                        : sessionState.hasHistory());
    }

    @Override
    public void startRefresh()
    {
        // Does nothing once history is loaded.
        if (!isHistoryLoaded()) {
            // Fetch all tickets from the server that changed since we last synced
            if (hasHistoryToSync()) {
                fetchHistory(true);
            } else {
                // With nothing to sync, a RefreshTask applies an empty snapshot, so history still
                // becomes loaded without a server fetch.
                scheduleRefresh();
            }
        }
    }

    @Override
    public void forceRefresh()
    {
        // Fetch entire ticket history
        fetchHistory(false);
    }

    private void fetchHistory(boolean incremental)
    {
        // Determine sync ticks
        long ticks = 0;
        session.getHistoryManager().setMode(2);
        if (incremental) {
            long historyWindowMs = sessionState.getHistoryWindow();
            if (0 == this.historyCache.latestExpiredTime) {
                // An incremental fetch starts at the cache's latest expired time. If that is 0, it
                // starts at now minus the window, or at 0 for a window of -1. Example: now
                // 1,000,000,000 and a window of 200,000,000 give 800,000,000.
                ticks = (-1L == historyWindowMs) ? 0L : (clock.getTime() - historyWindowMs);
            } else {
                ticks = this.historyCache.latestExpiredTime;
            }
        } else {
            // A full fetch starts at the earlier of now minus 14400000 ms and the stored latest
            // expire time. After that time has been reset to 0, the fetch starts at 0.
            long wlStart = clock.getTime() - 14400000L;
            ticks = Math.min(wlStart, this.latestExpireTime);
        }
        // Incremental fetches always send true here; full fetches follow the session state.
        boolean active = sessionState.isActive() || incremental;
        SelfTicketsRequest req = new SelfTicketsRequest(session, active, ticks);
        this.sessionSettings.applyOptions(req, false, true);
    }

    @Override
    public void applyHistory(TicketCache.Snapshot snapshot, boolean isGroup)
    {
        // Read before the branches change historyLoaded, so the first-load block at the end runs
        // only on the call that loads history.
        final boolean wasLoaded = this.historyLoaded;

        if (this.historyLoaded) {
            // Merge the snapshot into the existing tickets
            int count = tickets.size();
            for (int i = 0; i < count; ++i) {
                TicketImpl ticket = (TicketImpl) tickets.elementAt(i);
                String ticketId = ticket.getTicketId();
                // Tickets without an id are skipped and kept as they are.
                if (StringUtil.isEmpty(ticketId)) {
                    continue;
                }
                // Tickets from here onward are neither merged nor removed by this snapshot.
                if (ticket.getExpireTime() < snapshot.oldestExpireTime) {
                    // If the ticket expired before the oldest item in the snapshot, break out
                    break;
                }
                TicketImpl updated = snapshot.ticketsById.get(ticketId);
                if (updated == null) {
                    // Old ticket that no longer exists
                    removeTicket(ticket);
                    // The index and count are lowered because removeTicket shifted the next ticket
                    // into position i.
                    --i;
                    --count;
                } else {
                    // Merge incoming items to the existing ones
                    ticket.mergeFrom(updated, this.session, isGroup, isGroup);
                    // Merged ids are taken out of the snapshot map, so the loop below sees only
                    // tickets that are new.
                    snapshot.ticketsById.remove(ticketId);
                }
            }

            // Add remaining new items
            Enumeration<String> ticketIdEnum = snapshot.ticketsById.keys();
            while (ticketIdEnum.hasMoreElements()) {
                String newTicketId = ticketIdEnum.nextElement();
                TicketImpl newTicket = snapshot.ticketsById.get(newTicketId);
                // Of the new tickets, only those reporting isInactive are added; the others are
                // dropped.
                if (newTicket.isInactive()) {
                    addTicketToList(newTicket);
                    ticketEvents.updateFlag(newTicket, false);
                }
            }

            onRefresh();
        } else {
            // First load: cached expired tickets go in without events, then each snapshot ticket
            // is either added or merged into a cached ticket with the same id.
            clear();

            // Restore the cached expired tickets without notification
            Enumeration<TicketImpl> ticketEnum = historyCache.expiredTickets.elements();
            while (ticketEnum.hasMoreElements()) {
                insertTicket(ticketEnum.nextElement(), false);
            }

            // Set baseline
            Enumeration<TicketImpl> ticketSetEnum = snapshot.tickets.elements();
            while (ticketSetEnum.hasMoreElements()) {
                TicketImpl ticket = ticketSetEnum.nextElement();
                TicketImpl newTicket = (TicketImpl) findTicketById(ticket.getTicketId());

                // Add or merge based on existence
                if (newTicket == null) {
                    addTicketToList(ticket);
                } else {
                    newTicket.mergeFrom(ticket, this.session, false, false);
                }

                if (ticket.isLive()) {
                    // refreshIfNeeded runs on the snapshot's own object, even when its data was
                    // merged into an existing ticket.
                    ticket.refreshIfNeeded();
                }
            }

            // Set only after the baseline is built, so the onRefresh calls made during
            // insertTicket do not sort; the onRefresh below sorts once.
            this.historyLoaded = true;
        }

        // A snapshot time of 0 or less leaves the history time and refresh deadline unchanged.
        if (snapshot.historyTime > 0) {
            setHistoryTimeInternal(snapshot.historyTime);
        }

        onRefresh();

        if (!wasLoaded) {
            // Update the user profile data if necessary
            if (StartupHandler.needsProfile(session) && StartupHandler.hasInitProfile(session)) {
                Status status = HalFactory.parseStatus(session.getContextHolder().getContext());
                // The startup handler runs only when the session needs a profile, has an initial
                // one, and the parsed status loads it.
                if (status.loadProfile()) {
                    StartupHandler startupHandler = new StartupHandler();
                    startupHandler.start(session, status.getName(), null, status.getContact());
                }
            }

            // Mark the request invites of live tickets as expired
            historyCache.markExpired(this.tickets);

            // An empty list clears the has-tickets flag; otherwise the ticket store is flushed
            // when isUpdatePending(false, true) reports a pending update.
            if (this.tickets.size() == 0) {
                this.sessionState.setHasTickets(false);
            } else if (isUpdatePending(false, true)) {
                ticketEvents.flush();
            }

            session.getEventDispatcher().addPendingFlags(128);
        }
    }

    private void scheduleRefresh()
    {
        session.getTaskRunner().schedule(new RefreshTask(session), 0);
    }

    @Override
    public boolean addTicket(Ticket ticket)
    {
        // Only a ticket whose id is still empty can be added; a null ticket or one with an id
        // returns false.
        if (ticket == null || !StringUtil.isEmpty(ticket.getId())) {
            // Invalid ticket or the ticket ID has already been populated
            return false;
        }

        TicketImpl ticketImpl = (TicketImpl)ticket;

        // Ticket must not be in the list already
        if (tickets.contains(ticketImpl)) {
            return false;
        }

        // Set the origin of the invites
        String userKey = session.getUserId();
        // Each invite gets the user id as its reference, and only when the user id is not empty.
        if (!StringUtil.isEmpty(userKey)) {
            Collection2<Invite> records = ticketImpl.getRecords();
            for (int idx = 0, size = records.length(); idx < size; ++idx) {
                Invite invite = records.at(idx);
                ((ParticipantSink)invite).setReference(userKey);
            }
        }

        long currentTime = clock.getTime();
        ticketImpl.setStart(currentTime);
        // getStoredDuration is added to the start time to give the expire time.
        ticketImpl.setEnabledAt(currentTime + ticketImpl.getStoredDuration(), true);
        // State 2 sets the 0x02 bit, so the new ticket sorts among the active tickets.
        ticketImpl.setState(2);

        // The ticket enters the list before the server request. With no ticket id yet, it is not
        // put in ticketsById until onTicketCreated.
        addTicketToList(ticketImpl);

        session.getAccountManager().setActive(true);

        // Create a new ticket on server
        TicketCreateRequest req = new TicketCreateRequest(session, ticketImpl);
        sessionSettings.applyOption(req, true);

        // The poll interval is applied to the create request only while a full sync is requested.
        if (this.fullSyncRequested) {
            sessionSettings.supportsMode(req, pollIntervalMs);
        }

        sessionState.setHasTickets(true);

        return true;
    }

    @Override
    public void onTicketCreated(TicketImpl ticket, int locationMode, HashtableMap<Long, HashtableMap<String, RosterEntry>> membersMap)
    {
        // The progress is updated only when the stored duration differs from the given
        // locationMode.
        if (ticket.getStoredDuration() != locationMode) {
            ticket.updateProgress(locationMode, (String) null, (Destination) null);
        }

        // Collect the ticket events to append on the server
        Node append = new Variant(1);
        long startTime = ticket.getStartTime();
        String replyChannel = ticket.getDestination();
        if (!StringUtil.isEmpty(replyChannel)) {
            append.append(ticketEvents.findByKey(startTime, replyChannel));
        }
        Destination replyTo = ticket.getDestinationLocation();
        if (replyTo != null) {
            append.append(ticketEvents.findMember(startTime, replyTo));
        }
        long createTime = ticket.getEta();
        if (0 != createTime) {
            append.append(ticketEvents.findAt(startTime, ticket.getCreateTime(), createTime));
        }
        Progress progress = ticket.getProgress();
        if (progress != null) {
            append.append(ticketEvents.findAction(startTime, progress));
        }
        Alert alert = ticket.getTravelMode();
        if (alert != null) {
            append.append(ticketEvents.findSlot(startTime, alert));
        }
        Enumeration<Long> registrationEnum = membersMap.keys();
        while (registrationEnum.hasMoreElements()) {
            Long jobId = registrationEnum.nextElement();
            HashtableMap<String, RosterEntry> registrations = membersMap.get(jobId);
            Enumeration<String> membersEnum = registrations.keys();
            while (membersEnum.hasMoreElements()) {
                String md5Hash = membersEnum.nextElement();
                RosterEntry deviceInfo = registrations.get(md5Hash);
                ticket.addItem(new GroupMember(startTime, jobId, md5Hash, deviceInfo.getNode()));
                // The entry under job id 0 and key "visibility" is applied to the ticket directly
                // and not appended; every other entry is appended.
                if ((0 == jobId) && StringUtil.isEqual(md5Hash, StringUtil.literal("visibility"))) {
                    ticketEvents.updateWith(ticket, deviceInfo.getNode());
                } else {
                    append.append(ticketEvents.findWith(startTime, jobId, md5Hash, deviceInfo.getNode()));
                }
            }
        }

        // An append request is sent only when at least one node was collected.
        if (append.size() > 0) {
            TicketAppendRequest request = new TicketAppendRequest(session, ticket.getTicketId(), append);
            sessionSettings.applyOption(request, false);
        }

        String shareKey = ticket.getKey();
        Node bytes = ticket.getPayload();
        // With both a key and a payload, only the ownership request is sent. Otherwise, a duration
        // of at most 60000 links the current location and a longer one pauses the account manager,
        // and either way the store is then flushed.
        if ((shareKey != null) && (bytes != null)) {
            // Inject key
            TicketOwnershipRequest tickets = new TicketOwnershipRequest(session, ticket, shareKey, bytes);
            sessionSettings.applyOption(tickets, true);
        } else {
            if (60000 >= ticket.getDuration()) {
                // Hook up location source to the share
                LocationSource sinkNode = (LocationSource) session.getLocationManager().getLocation();
                // A location task is created only when a location exists and the session is
                // sharing location. It works on a copy stamped with the ticket's start time.
                if ((sinkNode != null) && sessionState.isSharingLocation()){
                    LocationSource src = (LocationSource) sinkNode.copy();
                    src.setTime(startTime);
                    ListImpl<Location> sources = new ListImpl<Location>();
                    sources.addLast(src);
                    TicketLocationTask locations = new TicketLocationTask(session, ticket, sources);
                    sessionSettings.applyOption(locations, false);

                    UserController roster = session.getUserManager();
                    // Roster flags are set from the source only when the roster is empty.
                    if (roster.getAll().length() == 0) {
                        roster.setFlags(src, true, true);
                    }
                }
            } else {
                MediaSink src = session.getAccountManager();
                src.setPaused(true);
            }
            ticketEvents.flush();
        }

        Collection2<Invite> container = ticket.getRecords();
        for (int i = 0; i < container.length(); i++) {
            ParticipantSink participant = (ParticipantSink) container.at(i);
            ticketEvents.updateMember(ticket, participant);
        }

        // The ticket is indexed by id here because the id can be set only after creation.
        indexTicketById(ticket);
        // The creation event goes out last, after the server requests and the index are in place.
        ticket.dispatch(session, 4, 1, ticket);
    }

    /**
     * Empties the ticket list and its id indexes without notifying anyone.
     */
    @Override
    public void clear()
    {
        tickets.removeAllElements();
        ticketsById.clear();
        ticketsByExternalId.clear();
    }

    @Override
    public void addTicketToList(TicketImpl ticket)
    {
        insertTicket(ticket, true);
    }

    /**
     * dispatch is false only when cached expired tickets are restored. Events are also held back
     * while history is not loaded and sync is disabled.
     */
    private void insertTicket(TicketImpl ticketImpl, boolean dispatch)
    {
        tickets.addElement(ticketImpl);
        indexTicketById(ticketImpl);
        indexTicketActions(ticketImpl);
        // This manager registers itself with the ticket; removeTicket undoes it by passing nulls.
        ticketImpl.setOwnerListener(session, StringUtil.wrap(this));

        ticketListener.addShare(ticketImpl);
        // Before history is loaded, this onRefresh does not sort.
        onRefresh();

        // Notify the client of the new ticket
        if (dispatch && (this.historyLoaded || this.syncEnabled)) {
            session.dispatchEvent(session, 1, 131072, ticketImpl);
        }
    }

    @Override
    public void removeTicket(TicketImpl ticket)
    {
        // Undoes each step of insertTicket, then always raises a removal event.
        this.ticketListener.removeShare(ticket);
        ticket.setOwnerListener((BrirotoSession) null, (TicketEvents) null);
        this.tickets.removeElement(ticket);
        unindexTicketById(ticket);
        unindexTicketActions(ticket);

        // Notify the client of the ticket removal
        session.dispatchEvent(session, 1, 262144, ticket);
    }

    @Override
    public void completeTicket(TicketImpl ticket)
    {
        boolean uploading = sessionSettings.isBusy();
        // While the dispatcher is busy, the id is queued and flushCompletedTickets delivers it
        // later.
        if (!uploading) {
            // Dispatch the event
            ticketEvents.onChanged(ticket);
            Logger2.log(Logger2.LEVEL_VERBOSE, "[HistoryManager.completeTicket] \"completed\" event was queued up");
        } else {
            pendingCompleteIds.addElement(ticket.getTicketId());
            Logger2.log(Logger2.LEVEL_VERBOSE, "[HistoryManager.completeTicket] Still uploading locations...");
        }
    }

    @Override
    public void flushCompletedTickets()
    {
        for (int i = 0, size = this.pendingCompleteIds.size(); i < size; ++i) {
            // Find ticket
            TicketImpl ticket = (TicketImpl) findTicketById(this.pendingCompleteIds.elementAt(i));
            // Ids that no longer resolve, or tickets already completed or overdue, are skipped.
            // The whole queue is emptied afterwards either way.
            if ((ticket != null) && !ticket.isCompletedOrOverdue()) {
                ticketEvents.onChanged(ticket);
            }
        }

        // Free up the list
        this.pendingCompleteIds.removeAllElements();
    }

    private void indexTicketById(TicketImpl ticket)
    {
        String ticketId = ticket.getTicketId();
        // Tickets without an id are left out of the map, so lookups for them by id return null.
        if (ticketId != null) {
            ticketsById.put(ticketId, ticket);
        }
    }

    private void unindexTicketById(TicketImpl ticket)
    {
        String ticketId = ticket.getTicketId();
        if (ticketId != null) {
            ticketsById.remove(ticketId);
        }
    }

    private Ticket findTicketById(String ticketId)
    {
        return this.ticketsById.get(ticketId);
    }

    private void indexTicketActions(TicketImpl ticket)
    {
        Collection2<Invite> records = ticket.getRecords();
        for (int i = 0, size = records.length(); i < size; ++i) {
            indexAction(ticket, records.at(i));
        }
    }

    private void indexAction(Ticket ticket, Invite action)
    {
        String id = action.getCode();
        // Invites without a code are not indexed. A later ticket with the same code replaces the
        // earlier entry.
        if (id != null) {
            ticketsByExternalId.put(id, ticket);
        }
    }

    private void unindexTicketActions(TicketImpl ticket)
    {
        Collection2<Invite> container = ticket.getRecords();
        for (int i = 0, size = container.length(); i < size; ++i) {
            unindexAction(container.at(i));
        }
    }

    private void unindexAction(Invite action)
    {
        String id = action.getCode();
        if (id != null) {
            ticketsByExternalId.remove(id);
        }
    }

    private Ticket findTicketByExternalId(String id)
    {
        return this.ticketsByExternalId.get(id);
    }

    @Override
    public void onRefresh()
    {
        // Never sort before the history has been all loaded
        if (!sortPending) {
            // sortPending takes the value of historyLoaded, so nothing sorts before the first
            // load. sortTickets clears it again, and the list-changed event is raised after each
            // sort.
            sortPending = historyLoaded;
            if (sortPending && (session != null)) {
                sortTickets();

                session.dispatchEvent(session, 1, 1048576, null);
            }
        }
    }

    @Override
    public void onAdded(Ticket ticket, Invite action)
    {
        // Called when an invite is added to a ticket, so that ticket can be found by the invite's
        // code.
        indexAction(ticket, action);
    }

    @Override
    public void onRemoved(Ticket ticket, Invite action)
    {
        unindexAction(action);
    }

    private void sortTickets()
    {
        if (sortPending) {
            sortPending = false;
            // After sorting, the first ticket's expire time is stored as the latest expire time.
            this.tickets.sort(this.ticketOrder);
            updateExpireTime();
        }
    }

    @Override
    public void onSessionChanged()
    {
        // A session change resets the stored latest expire time, so the next full fetch starts at
        // 0.
        storeExpireTime(0);
    }

    private void updateExpireTime()
    {
        // An empty list stores 0.
        storeExpireTime((tickets.size() > 0) ? tickets.elementAt(0).getExpireTime() : 0);
    }

    private void storeExpireTime(long expireTime)
    {
        this.latestExpireTime = expireTime;
        // latestExpireTime and the persisted value are always written together.
        this.expireTimeStore.putLong(StringUtil.literal("latest_expire_time_v2"), this.latestExpireTime);
    }

    private interface TicketOrder extends Comparator<Ticket>
    {
    }

    private void attachListener()
    {
        // Start listen for new tickets
        this.ticketListener = new TicketManager2();
        // The listener is started before it is added to the session state; detachListener removes
        // it first, then stops it.
        this.ticketListener.start(this.session);
        Member state = session.getSessionStateImpl();
        state.addListener(this.ticketListener);
    }

    private void detachListener()
    {
        // Stop listen for new tickets
        Member state = session.getSessionStateImpl();
        state.removeListener(this.ticketListener);
        this.ticketListener.stop();
        this.ticketListener = null;
    }

    private static class RefreshTask implements Runnable
    {
        private BrirotoSession session;

        public RefreshTask(BrirotoSession session)
        {
            this.session = session;
        }

        @Override
        public void run()
        {
            // Runs only while the session is active. The empty snapshot goes through the message
            // manager, and the dispatcher is released afterwards.
            if (session.isActive()) {
                // Apply an empty history snapshot
                session.getMessageManager().applyHistory(new TicketCache.Snapshot(), false);

                session.getEventDispatcher().release();
            }
        }
    }

    //  Outbox members: the api names of the members above

    @Override
    public Ticket getTicket(String reference)
    {
        return getTicketByExternalId(reference);
    }

    @Override
    public Ticket findTicket(String id)
    {
        return getTicketById(id);
    }

    @Override
    public void setLimit(int limit)
    {
        setPollInterval(limit);
    }

    @Override
    public int getPendingCount()
    {
        return getPollInterval();
    }

    @Override
    public void setCapacity(int capacity)
    {
        setHistoryMode(capacity);
    }

    @Override
    public int getFailedCount()
    {
        return getHistoryMode();
    }

    @Override
    public void setFilter(Filter filter)
    {
        addListener(filter);
    }

    @Override
    public boolean isEmpty()
    {
        return tickets.size() == 0;
    }

    @Override
    public boolean hasInvite(Invite invite)
    {
        return isActionEnabled(invite);
    }

    @Override
    public boolean hasPending(boolean soon)
    {
        return hasPendingUpdatesSince(soon);
    }

    @Override
    public boolean flush(boolean paused)
    {
        return hasPendingUpdatesSince(paused);
    }

    @Override
    public boolean send(boolean forceProcessing, boolean erase)
    {
        return isUpdatePending(forceProcessing, erase);
    }

    @Override
    public boolean isPending()
    {
        return hasPendingUpdates();
    }

    /**
     * Paused is the sync switch turned off; isEnabled reads it back.
     */
    @Override
    public void setPaused(boolean paused)
    {
        setSyncEnabled(!paused);
    }

    @Override
    public boolean isEnabled()
    {
        return isSyncEnabled();
    }

    @Override
    public void setRetry(boolean retry)
    {
        setFullSyncRequested(retry);
    }

    @Override
    public boolean isRetry()
    {
        return isFullSyncRequested();
    }

    @Override
    public boolean isFull()
    {
        return isHistoryLoaded();
    }

    @Override
    public boolean isBusy()
    {
        return isRefreshDue();
    }

    @Override
    public void resend()
    {
        forceRefresh();
    }

    @Override
    public long getLastSendTime()
    {
        return getLastHistoryTime();
    }

    //  Group model members

    private CommonSink listeners = new CommonSink(StringUtil.literal("HistoryManager"));
    private VectorList<GroupMemberSink> members = new VectorList<GroupMemberSink>();
    private Sender sender;
    private String id;
    private String name;
    private String url;
    private int type;
    private int state;
    private int count;

    @Override
    public void setState(int state)
    {
        this.state = state;
    }

    @Override
    public void setSession(BrirotoSession session)
    {
        attachSession(session);
    }

    @Override
    public BrirotoSession getSession()
    {
        return session;
    }

    @Override
    public void addMember(GroupMemberSink member)
    {
        members.addElement(member);
    }

    @Override
    public void replaceMember(GroupMemberSink oldMember, GroupMemberSink newMember)
    {
        // A known old member is replaced at the same position; an unknown one leads to newMember
        // being appended.
        int index = members.indexOf(oldMember);
        if (index >= 0) {
            members.setElementAt(newMember, index);
        } else {
            members.addElement(newMember);
        }
    }

    @Override
    public void updateMember(GroupMemberSink member, String value)
    {
        member.setName(value);
    }

    @Override
    public void setMembers(VectorList<GroupMemberSink> members)
    {
        this.members = members;
    }

    @Override
    public void removeMember(GroupMemberSink member)
    {
        members.removeElement(member);
    }

    @Override
    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public void setCount(int count)
    {
        this.count = count;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void setTime(long time)
    {
        setHistoryTime(time);
    }

    @Override
    public long getTime()
    {
        return getLastHistoryTime();
    }

    @Override
    public Collection2<com.briroto.android.api.Member> getMembers(boolean onlyConnected)
    {
        return getAllMembers();
    }

    @Override
    public Collection2<com.briroto.android.api.Member> getAllMembers()
    {
        // Only the members that are also api members are listed
        VectorList<com.briroto.android.api.Member> result = new VectorList<com.briroto.android.api.Member>();
        // Only entries that are also api Member instances are returned, in list order.
        for (int i = 0, size = members.size(); i < size; ++i) {
            if (members.elementAt(i) instanceof com.briroto.android.api.Member) {
                result.addElement((com.briroto.android.api.Member) members.elementAt(i));
            }
        }
        return result;
    }

    @Override
    public com.briroto.android.api.Member getMember(String token)
    {
        for (int i = 0, size = members.size(); i < size; ++i) {
            GroupMemberSink member = members.elementAt(i);
            // The first entry whose id equals the token and that is an api Member is returned;
            // null if there is none.
            if (StringUtil.isEqual(member.getId(), token) && (member instanceof com.briroto.android.api.Member)) {
                return (com.briroto.android.api.Member) member;
            }
        }
        return null;
    }

    @Override
    public void setSender(String token, Sender sender)
    {
        this.sender = sender;
    }

    @Override
    public Sender getSender()
    {
        return sender;
    }

    @Override
    public boolean acceptInvite(Invite invite, String name)
    {
        // Only an invite of a ticket in the list can be accepted
        boolean known = (invite != null) && (findTicketByExternalId(invite.getCode()) != null);
        if (known) {
            invite.setSenderName(name);
            invite.setAccepted(true);
        }
        return known;
    }

    @Override
    public int getSize()
    {
        return tickets.size();
    }

    @Override
    public Collection2<Invite> getInvites()
    {
        VectorList<Invite> invites = new VectorList<Invite>();
        // Collects the invites of every ticket, in list order then record order.
        for (int i = 0, size = tickets.size(); i < size; ++i) {
            Collection2<Invite> records = ((TicketImpl) tickets.elementAt(i)).getRecords();
            for (int j = 0, count = records.length(); j < count; ++j) {
                invites.addElement(records.at(j));
            }
        }
        return invites;
    }

    @Override
    public void refresh()
    {
        forceRefresh();
    }

    @Override
    public void sync()
    {
        startRefresh();
    }

    //  Container members

    @Override
    public boolean addListener(EventListener listener)
    {
        return listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return listeners.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return listeners.getListeners();
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return listeners.containsListener(listener);
    }

    @Override
    public void onEvent(Briroto briroto, int eventType, int detailType, Object payload)
    {
        // Events are passed to the registered listeners with this manager, wrapped, as their
        // source.
        listeners.eventsOccurred(StringUtil.wrap(this), briroto, eventType, detailType, payload);
    }

    @Override
    public boolean containsKey(long key)
    {
        return listeners.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        listeners.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return listeners.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        listeners.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return listeners.getAttributeKeys();
    }

    @Override
    public void putAll(Container source)
    {
        listeners.copyAttributesFrom(source);
    }
}
