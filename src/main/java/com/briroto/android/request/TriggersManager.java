/*
 * Keeps a set of items keyed by id and arms each one, by rank, through a region observer, a timer
 * or a ticket listener. When an item's condition fires, it is dispatched, a clone of its ticket
 * goes to the ticket store if it is selected, and it is removed. Until the session's history is
 * loaded (m_live false), added items wait in m_pending. activate, called from TicketWatcher, first
 * loads the saved list from SessionStorage and then adds the pending items. Add and remove are
 * ignored before start and after stop. While live, each change rewrites storage, and every
 * register or unregister dispatches a group 15 event through the CommonSink.
 */
package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Item;
import com.briroto.android.api.Payload;
import com.briroto.android.api.ReceivedInvite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Geofence;
import com.briroto.android.core.GeofenceListener;
import com.briroto.android.core.ProximityMonitor;
import com.briroto.android.core.Region;
import com.briroto.android.core.LocationEvent;
import com.briroto.android.core.ProximityListener;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 *  This class handles things like ticket expiration from timers and proximity.
 */
class TriggersManager implements TriggersManagerInternal
{
    //-------------------------------------------------------
    // Members
    //-------------------------------------------------------

    private BrirotoSession m_session;

    /**
     * Registered items in insertion order. This list is what saveTriggers writes, and stop empties
     * it from index 0.
     */
    private VectorList<Item> m_activeItems = new VectorList<Item>();

    /**
     * The same registered items keyed by id. It is used for the duplicate check in addItem and for
     * the lookups made by geofence, timer and ticket callbacks.
     */
    private HashtableMap<String, Item> m_itemsByKey = new HashtableMap<String, Item>();

    /**
     * Non-null only from a start that saw no loaded history until activate or stop, which both
     * clear it and set it to null.
     */
    private VectorList<Item> m_pending;

    private TicketWatcher m_watcher;

    private TimerScheduler m_timers;

    private TriggerObserver m_ticketObserver;

    /**
     * Opened in start under the name triggers_v2 and closed in stop.
     */
    private SessionStorage m_storage;

    private CommonSink m_sink;

    /**
     * Set from the message manager's history flag in start, and set to true by activate.
     */
    private boolean m_live;

    /**
     * True while loadTriggers() runs; saveTriggers() writes nothing then.
     */
    private boolean m_loading;

    //-------------------------------------------------------
    // TriggersManager
    //-------------------------------------------------------

    public TriggersManager()
    {
        // The storage and the sink exist from construction, so listeners can be added before
        // start.
        m_storage = new SessionStorage();
        m_sink = new CommonSink(StringUtil.staticString("TriggersManager"));
        m_live = false;
    }

    @Override
    public void addItem(Item item)
    {
        // Nothing happens for a null item or before start. The duplicate check covers only
        // registered items, so the same id can be queued twice in m_pending, and addItem drops the
        // second copy during activate.
        if ((null == item) || !isAttached())
        {
            return;
        }

        String key = item.getId();
        if (StringUtil.isEmpty(key) || m_itemsByKey.containsKey(key))
        {
            return;
        }

        int rank = item.getRank();
        // Rank 3 items are accepted only when their eta ticket exists and its state shares a bit
        // with 0x12. State 0x02 passes, while state 0x40 is dropped.
        if (3 == rank)
        {
            ReceivedInvite invite = (ReceivedInvite)item;
            Ticket ticket = invite.getEtaTicket();
            if ((null == ticket) || ((ticket.getState() & 0x12) == 0))
            {
                return;
            }
        }

        // While live, the item is registered and storage is rewritten. Before that, the item is
        // only queued.
        if (m_live)
        {
            register(item);
            saveTriggers();
        }
        else
        {
            m_pending.addElement(item);
        }
    }

    @Override
    public void removeItem(Item item)
    {
        if ((null == item) || !isAttached())
        {
            return;
        }

        // While live only registered items can be removed; before that the item is dropped from
        // m_pending.
        String key = item.getId();
        // The lookup is by id, so while live the registered instance is unregistered even when a
        // different object with the same id is passed.
        Item existing = m_itemsByKey.get(key);
        if ((null == existing) && m_live)
        {
            return;
        }

        if (m_live)
        {
            unregister(existing);
            saveTriggers();
        }
        else
        {
            m_pending.removeElement(item);
        }
    }

    @Override
    public Collection2<Item> getItems() {
        // Before start m_pending is still null, so this returns null.
        return (m_live ? m_activeItems : m_pending);
    }

    //-------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------

    @Override
    public void start(BrirotoSession session)
    {
        m_session = session;
        // The helpers are created and storage is opened before loadTriggers runs, because register
        // calls attachTrigger, which uses the observer, the timers and the watcher, and loading
        // reads from storage.
        m_live = m_session.getMessageManager().isHistoryLoaded();

        // Without forced proximity the HalObserver and its platform geofence provider are used.
        // Otherwise ApiObserver listens on the account manager.
        boolean halMode = !m_session.getSessionStateImpl().isForceBrirotoProximity();
        m_ticketObserver = halMode ? new HalObserver() : new ApiObserver();
        m_ticketObserver.start(m_session, StringUtil.wrapThis(this));

        m_timers = new TimerScheduler();
        m_timers.attach(m_session, StringUtil.wrapThis(this));

        m_watcher = new TicketWatcher();
        m_watcher.attach(m_session, StringUtil.wrapThis(this));

        m_storage.open(m_session.getContextHolder(), m_session.getSessionId(), null, StringUtil.staticString("triggers_v2"));

        if (m_live)
        {
            loadTriggers();
        }
        else
        {
            m_pending = new VectorList<Item>();
        }
    }

    @Override
    public void stop()
    {
        // unregister removes the item it is given, so repeatedly taking element 0 empties the
        // list. Each trigger is detached while the helpers still exist. No save happens here, so
        // the stored list survives for the next start.
        while (m_activeItems.length() > 0)
        {
            Item item = m_activeItems.elementAt(0);
            unregister(item);
        }

        m_storage.close();
        m_ticketObserver.stop();
        m_ticketObserver = null;

        m_timers.detach();
        m_timers = null;

        m_watcher.detach();
        m_watcher = null;

        if (null != m_pending)
        {
            m_pending.removeAllElements();
            m_pending = null;
        }

        m_session = null;
    }

    @Override
    public void onEnter(Geofence proximity)
    {
        // Geofence ids are looked up as item keys. Entering tests bit 1 of the item's transport,
        // and exiting tests bit 2.
        Item item = m_itemsByKey.get(proximity.getId());
        if (null != item)
        {
            notifyFlagged(item, 1);
        }
    }

    @Override
    public void onExit(Geofence proximity)
    {
        Item item = m_itemsByKey.get(proximity.getId());
        if (null != item)
        {
            notifyFlagged(item, 2);
        }
    }

    //-------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------

    private boolean isAttached()
    {
        return (null != m_session);
    }

    private void register(Item item)
    {
        // Both maps hold the item before attachTrigger runs. Attaching a rank 3 item can process
        // it at once through checkInvite, and removeItem then needs to find it by id.
        m_activeItems.addElement(item);
        m_itemsByKey.put(item.getId(), item);

        dispatchEvents(m_session, 15, 1, item);

        attachTrigger(item);
    }

    private void unregister(Item item)
    {
        // The trigger is detached before the item leaves the maps, and group 15 event 2 is
        // dispatched last.
        detachTrigger(item);

        m_activeItems.removeElement(item);
        m_itemsByKey.remove(item.getId());

        dispatchEvents(m_session, 15, 2, item);
    }

    private void attachTrigger(Item item)
    {
        int rank = item.getRank();
        // Rank 1 monitors the item's region, rank 2 schedules a timer at the item's time keyed by
        // its id, and rank 3 watches the eta ticket and checks the invite immediately. Any other
        // rank arms nothing.
        switch (rank)
        {
            case 1:
                TicketEntry geoTrigger = (TicketEntry)item;
                m_ticketObserver.startMonitoring(geoTrigger.getRegion());
                break;

            case 2:
                TimedTicket timerTrigger = (TimedTicket)item;
                m_timers.schedule(timerTrigger.getTime(), item.getId());
                break;

            case 3:
                ReceivedInvite invite = (ReceivedInvite)item;
                Ticket ticket = invite.getEtaTicket();
                m_watcher.watch(ticket, item.getId());
                checkInvite(invite);
                break;
        }
    }

    private void detachTrigger(Item item)
    {
        int rank = item.getRank();
        switch (rank)
        {
            case 1:
                TicketEntry geoTrigger = (TicketEntry)item;
                m_ticketObserver.stopMonitoring(geoTrigger.getRegion());
                break;

            case 2:
                TimedTicket timerTrigger = (TimedTicket)item;
                m_timers.cancel(item.getId());
                break;

            case 3:
                ReceivedInvite invite = (ReceivedInvite)item;
                m_watcher.unwatch(invite.getEtaTicket());
                cancelInvite(invite);
                break;
        }
    }

    private void notifyFlagged(Item item, int events)
    {
        TicketEntry trigger = (TicketEntry)item;
        // The item fires only when its transport shares a bit with events. Transport 3 fires on
        // both enter (1) and exit (2), while transport 1 fires only on enter. Firing sends the
        // update and then removes the item, which unregisters it and saves.
        if ((null != trigger) && ((trigger.getTransport() & events) != 0))
        {
            sendTicketUpdate(item);
            removeItem(item);
        }
    }

    private void finishItem(Item item)
    {
        sendTicketUpdate(item);
        removeItem(item);
    }

    private void processInvite(ReceivedInvite invite)
    {
        sendTicketUpdate(invite);
        removeItem(invite);
    }

    private void sendTicketUpdate(Item item)
    {
        Payload invitePayload = item.getPayload();
        // An item with a payload that is not valid sends nothing, but its caller still removes it
        // afterwards. A null payload does not block sending.
        if ((null != invitePayload) && !invitePayload.isValid())
        {
            return;
        }

        // Always dispatch item.
        dispatchEvents(m_session, 15, 4, item);

        // If applicable, also modify the parent ticket.
        if (item.isSelected())
        {
            // Only a clone of the ticket goes to the ticket store, as a Share.
            Ticket ticket = item.getTicket();
            if (null != ticket)
            {
                Ticket invite = ticket.cloneTicket();
                m_session.getTicketStore().onChanged((Share) invite);
            }
        }
    }

    private void handleTimer(String key)
    {
        // Reached from a TimerScheduler task, or directly from schedule when the time has already
        // passed. Rank 2 items finish. Rank 3 items are checked again, which may schedule another
        // timer. Null keys, unknown keys and other ranks are ignored.
        Item item;

        if (null != key)
        {
            item = m_itemsByKey.get(key);
            if (null != item)
            {
                int rank = item.getRank();
                switch (rank)
                {
                    case 2:
                        TimedTicket alarm = (TimedTicket)item;
                        finishItem(alarm);
                        break;
                    case 3:
                        // Need to try again.
                        ReceivedInvite invite = (ReceivedInvite)item;
                        checkInvite(invite);
                        break;
                }
            }
        }
    }

    private void checkInvite(ReceivedInvite invite)
    {
        // Nothing happens while the eta ticket's expire time is 0. In mode 1, update time 500 with
        // threshold 800 processes the invite, and update time 900 schedules a recheck. In mode 2
        // an invite that does not pass is left until the next check.
        long expiredTime = ((Share)invite.getEtaTicket()).getExpireTime();
        if (0 != expiredTime)
        {
            long updateTime = invite.getEtaTicket().getUpdateTime();
            long eventTime = invite.getThreshold();
            int type = invite.getTransition();

            // Mode 2 fires once the update time has passed the event time; mode 1 fires while
            // the update time is still before it and otherwise schedules a later check.
            if (2 == type)
            {
                if (updateTime > eventTime)
                {
                    processInvite(invite);
                }
            }
            else
            if (1 == type)
            {
                if (updateTime < eventTime)
                {
                    processInvite(invite);
                }
                else
                {
                    scheduleInvite(invite);
                }
            }
        }
    }

    private void scheduleInvite(ReceivedInvite invite)
    {
        // Any timer already under this id is cancelled first, so at most one recheck is pending
        // per invite.
        m_timers.cancel(invite.getId());

        long updateTime = invite.getEtaTicket().getUpdateTime();
        long eventTime = invite.getThreshold();

        // With update time 900, threshold 800 and current time 10000, the alarm is 100 + 11000 =
        // 11100. TimerScheduler subtracts the current time again, so the recheck runs 1100 ms
        // later.
        long alarmTime = updateTime - eventTime;
        alarmTime += (m_session.getCurrentTime() + 1000);
        m_timers.schedule(alarmTime, invite.getId());
    }

    private void cancelInvite(ReceivedInvite invite)
    {
        m_timers.cancel(invite.getId());
    }

    private void checkInviteById(String locationId)
    {
        Item id;
        ReceivedInvite invite;

        // The key comes from TicketWatcher's map. A ticket that is not watched yields null and is
        // ignored, and the item stored under the key is assumed to be a ReceivedInvite.
        if (null != locationId)
        {
            id = m_itemsByKey.get(locationId);
            if (null != id)
            {
                invite = (ReceivedInvite)id;
                if (null != invite)
                {
                    checkInvite(invite);
                }
            }
        }
    }

    /**
     * Unlike processInvite, this removes the invite without dispatching an update or touching the
     * ticket store.
     */
    private void expireInviteById(String locationId)
    {
        Item id;
        ReceivedInvite invite;

        if (null != locationId)
        {
            id = m_itemsByKey.get(locationId);
            if (null != id)
            {
                invite = (ReceivedInvite)id;
                if (null != invite)
                {
                    removeItem(invite);
                }
            }
        }
    }

    protected void activate()
    {
        // Returns at once when already live. Stored triggers are loaded before the pending ones,
        // so addItem drops a pending item whose id is already stored. Each pending item that is
        // added rewrites storage.
        if (m_live)
        {
            return;
        }
        m_live = true;

        // First load triggers from storage.
        loadTriggers();

        // Now take all pending triggers and process.
        int i;
        int count = m_pending.length();
        for (i = 0; i < count; ++i)
        {
            Item item = m_pending.at(i);
            addItem(item);
        }
        m_pending.removeAllElements();
        m_pending = null;
    }

    private void loadTriggers()
    {
        Node root = m_storage.read();
        // When there is no stored root or no triggers node, nothing is loaded.
        if (null == root)
        {
            return;
        }

        Node triggersNode = root.get(StringUtil.staticString("triggers"));
        if (null == triggersNode)
        {
            return;
        }

        // While this flag is set, removals caused by register, for example an invite processed at
        // once, do not rewrite storage in the middle of the loop.
        m_loading = true;
        int loaded = 0;
        int len = triggersNode.size();
        int i;
        for (i = 0; i < len; ++i)
        {
            Node triggerNode = triggersNode.get(i);
            int type = (int)triggerNode.getLong(StringUtil.staticString("type"));
            Item item = null;
            // Types 1, 2 and 3 build TicketEntry, TimedTicket and ProximityTrigger. Entries of any
            // other type, and entries with an empty id, are skipped and never counted.
            switch (type)
            {
                case 1:
                    item = new TicketEntry();
                    break;
                case 2:
                    item = new TimedTicket();
                    break;
                case 3:
                    item = new ProximityTrigger();
                    break;
            }
            if (null == item)
            {
                continue;
            }

            item.readFrom(triggerNode);

            String id = item.getId();
            if (StringUtil.isEmpty(id))
            {
                continue;
            }

            // Proximity triggers are registered here only once their ticket is found.
            switch (type)
            {
                case 1:
                case 2:
                    register(item);
                    ++loaded;
                    break;
                case 3:
                {
                    boolean validItem = true;
                    ProximityTrigger matcher = (ProximityTrigger)item;
                    String ticketId = matcher.getEtaTicketId();
                    Ticket ticket = m_session.getMessageManager().getTicketById(ticketId);
                    // A type 3 entry is kept only when its eta ticket is still known to the
                    // message manager and its state is not 64.
                    if ((null != ticket) && (64 != ticket.getState()))
                    {
                        matcher.setEtaTicket(ticket);
                    }
                    else
                    {
                        validItem = false;
                    }
                    if (validItem)
                    {
                        register(item);
                        ++loaded;
                    }
                    break;
                }
            }
        }
        m_loading = false;
        // Items removed while loading are written out once the whole list is in place.
        if (m_activeItems.length() != loaded)
        {
            saveTriggers();
        }
    }

    private void saveTriggers()
    {
        if (m_loading)
        {
            return;
        }
        // Each write replaces the whole stored root with a triggers array built from m_activeItems
        // in order. Each item writes into its own node through writeTo(node, 0).
        Node root = new Variant(2);

        int count = m_activeItems.length();

        // Store all triggers to node.
        Node arr = new Variant(1);
        int i;
        for (i = 0; i < count; ++i)
        {
            Item item = m_activeItems.elementAt(i);
            Variant itemNode = new Variant(2);
            item.writeTo(itemNode, 0);
            arr.add(itemNode);
        }
        root.put(StringUtil.staticString("triggers"), arr);

        m_storage.write(root);
    }

    //-------------------------------------------------------
    // Interface Implementations
    //-------------------------------------------------------

    //.........................................................
    // Preferences Implementations
    //.........................................................

    /**
     * The triggers manager holds no formatter and keeps no options: getPrefs is null and an
     * option is not stored. It is available once its triggers are live.
     */
    @Override
    public com.briroto.android.api.Formatter getPrefs() {
        return null;
    }
    @Override
    public boolean putOption(String key, Node value) {
        return false;
    }
    @Override
    public void setOption(String key, Node value) {
    }
    @Override
    public boolean isAvailable() {
        return m_live;
    }

    //.........................................................
    // Container Implementations
    //.........................................................

    @Override
    public boolean addListener(EventListener listener) {
        return m_sink.addListener(listener);
    }
    @Override
    public boolean removeListener(EventListener listener) {
        return m_sink.removeListener(listener);
    }
    @Override
    public Collection2<EventListener> getListeners() {
        return m_sink.getListeners();
    }
    /**
     * Events go out through m_sink with this manager as the container, and the given source is
     * passed through.
     */
    @Override
    public void dispatchEvents(Briroto source, int group, int events, Object extra) {
        m_sink.eventsOccurred(StringUtil.wrapThis(this), source, group, events, extra);
    }
    @Override
    public boolean hasAttribute(long key) {
        return m_sink.hasAttribute(key);
    }
    @Override
    public void setAttribute(long key, Object value) {
        m_sink.setAttribute(key, value);
    }
    @Override
    public Object getAttribute(long key) {
        return m_sink.getAttribute(key);
    }
    @Override
    public void removeAttribute(long key) {
        m_sink.removeAttribute(key);
    }
    @Override
    public Enumeration<Long> keys() {
        return m_sink.getAttributeKeys();
    }
    @Override
    public void copyAttributesFrom(Container src) {
        m_sink.copyAttributesFrom(src);
    }
    /**
     * put, get, containsKey, remove and putAll forward to the attribute methods, so both sets of
     * names reach the same store in m_sink.
     */
    @Override
    public void put(long key, Object value) {
        setAttribute(key, value);
    }
    @Override
    public Object get(long key) {
        return getAttribute(key);
    }
    @Override
    public boolean containsKey(long key) {
        return hasAttribute(key);
    }
    @Override
    public void remove(long key) {
        removeAttribute(key);
    }
    @Override
    public void putAll(Container src) {
        copyAttributesFrom(src);
    }
    @Override
    public boolean containsListener(EventListener listener) {
        return m_sink.containsListener(listener);
    }
    /**
     * Every received event is dispatched again, unchanged, to this manager's own listeners.
     */
    @Override
    public void onEvent(Briroto source, int group, int events, Object extra) {
        dispatchEvents(source, group, events, extra);
    }

    //-------------------------------------------------------
    // Classes
    //-------------------------------------------------------

    //.........................................................
    // TicketWatcher
    //.........................................................

    private static class TicketWatcher implements EventListener
    {
        //-------------------------------------------------------
        // Members
        //-------------------------------------------------------

        private Briroto m_source;

        private TriggersManager m_manager;

        /**
         * Maps each watched ticket to the id of the item it belongs to. expire and checkInviteById
         * read this map.
         */
        private HashtableMap<Ticket, String> m_ticketKeys;

        //-------------------------------------------------------
        // TicketWatcher
        //-------------------------------------------------------

        public void attach(Briroto source, TriggersManager manager)
        {
            // The watcher listens on the session for the group 1 events handled in onEvent, and on
            // each watched ticket for group 4 events.
            m_source = source;
            m_manager = manager;
            m_ticketKeys = new HashtableMap<Ticket, String>();
            m_source.addListener(asListener());
        }

        public void detach()
        {
            // The watcher stops listening on the session and on every watched ticket before the
            // map is dropped.
            m_source.removeListener(asListener());

            Ticket ticket;
            Enumeration<Ticket> iter = m_ticketKeys.keys();
            while (iter.hasMoreElements())
            {
                ticket = iter.nextElement();
                ticket.removeListener(asListener());
            }
            m_ticketKeys.clear();
            m_ticketKeys = null;
        }

        public void watch(Ticket ticket, String key)
        {
            ticket.addListener(asListener());
            m_ticketKeys.put(ticket, key);
        }

        public void unwatch(Ticket ticket)
        {
            ticket.removeListener(asListener());
            m_ticketKeys.remove(ticket);
        }

        //-------------------------------------------------------
        // Interface Implementations
        //-------------------------------------------------------

        //.........................................................
        // EventListener Implementation
        //.........................................................

        @Override
        public void onEvent(Briroto source, int group, int events, Object extra)
        {
            // In group 1, bit 0x80 activates the manager, and bit 0x40000 expires a ticket only if
            // it is watched. In group 4, bits 2 and 0x4000000 expire the ticket, and bit 0x100
            // checks its invite again. When both expire bits are set, the second expire finds no
            // key, because unwatch already removed it, and does nothing.
            if (1 == group)
            {
                if ((events & 0x80) != 0)
                {
                    m_manager.activate();
                }
                if ((events & 0x40000) != 0)
                {
                    Ticket ticket = (Ticket)extra;
                    if (m_ticketKeys.containsKey(ticket))
                    {
                        expire(ticket);
                    }
                }
            }
            else
            if (4 == group)
            {
                if ((events & 2) != 0)
                {
                    expire((Ticket)extra);
                }
                if ((events & 0x4000000) != 0)
                {
                    expire((Ticket)extra);
                }
                if ((events & 0x100) != 0)
                {
                    Ticket ticket = (Ticket)extra;
                    m_manager.checkInviteById(m_ticketKeys.get(ticket));
                }
            }
        }

        private void expire(Ticket ticket)
        {
            // The item id is read before unwatch deletes the ticket's entry. Removing the item
            // also unwatches its eta ticket through detachTrigger.
            m_manager.expireInviteById(m_ticketKeys.get(ticket));
            unwatch(ticket);
        }

        //-------------------------------------------------------
        // Hooks
        //-------------------------------------------------------

        //.........................................................
        // Event Hooks
        //.........................................................

        protected EventListener asListener() {
            return StringUtil.wrapThis(this);
        }
    }

    private static class TimerScheduler implements Identity
    {
        //-------------------------------------------------------
        // Members
        //-------------------------------------------------------

        private TriggersManager m_manager;

        private BrirotoSession m_session;

        private Scheduler m_scheduler;

        /**
         * Maps item ids to their posted FireTask, so that cancel and detach can withdraw them from
         * the scheduler.
         */
        private HashtableMap<String, Runnable> m_pending;

        //-------------------------------------------------------
        // TimerScheduler
        //-------------------------------------------------------

        public void attach(BrirotoSession session, TriggersManager manager)
        {
            m_session = session;
            m_manager = manager;
            m_scheduler = HalFactory.createDispatcher();
            m_pending = new HashtableMap<String, Runnable>();
        }

        public void detach()
        {
            Runnable runnable;
            String key;
            Enumeration<String> iter = m_pending.keys();
            while (iter.hasMoreElements())
            {
                key = iter.nextElement();
                runnable = m_pending.get(key);
                m_scheduler.cancel(runnable);
            }
            m_pending.clear();
            m_pending = null;
        }

        public void schedule(long expireAt, String key)
        {
            // Times are absolute on the session clock. A time at or before now calls handleTimer
            // on the spot and records nothing, so an item due already finishes while it is still
            // being attached.
            long timeout = expireAt - m_session.getCurrentTime();
            if (timeout <= 0)
            {
                m_manager.handleTimer(key);
            }
            else
            {
                FireTask task = new FireTask(StringUtil.wrapThis(this), key);
                m_pending.put(key, task);
                m_scheduler.postDelayed(task, timeout);
            }
        }

        public void cancel(String key)
        {
            Runnable runnable = m_pending.get(key);
            if (null != runnable)
            {
                m_scheduler.cancel(runnable);
                m_pending.remove(key);
            }
        }

        private void fire(String key)
        {
            // The entry is removed before handleTimer runs, so a new timer posted by
            // scheduleInvite during that call keeps its own entry.
            m_pending.remove(key);
            m_manager.handleTimer(key);
        }

        //-------------------------------------------------------
        // Classes
        //-------------------------------------------------------

        public static class FireTask implements Runnable
        {
            private TimerScheduler m_timers;

            private String m_key;

            public FireTask(TimerScheduler timers, String key)
            {
                m_timers = timers;
                m_key = key;
            }

            @Override
            public void run()
            {
                // The key identifies the item to TriggersManager.handleTimer through fire.
                m_timers.fire(m_key);
            }
        }
    }

    /**
     * The monitor reports back the regions it was given, and a Region is a Geofence.
     */
    private static class GeofenceAdapter implements ProximityListener
    {
        public GeofenceAdapter(GeofenceListener listener)
        {
            m_listener = listener;
        }

        @Override
        public void arrived(com.briroto.android.core.ProximityTrigger trigger)
        {
            m_listener.onEnter((Geofence)trigger);
        }

        @Override
        public void departed(com.briroto.android.core.ProximityTrigger trigger)
        {
            m_listener.onExit((Geofence)trigger);
        }

        private GeofenceListener m_listener;
    }

    private static class HalObserver implements TriggerObserver
    {
        private ProximityMonitor m_target;
        @Override
        public void start(BrirotoSession session, GeofenceListener listener)
        {
            // The provider is built from the session's context, and its region callbacks are
            // turned into onEnter and onExit through GeofenceAdapter.
            m_target = HalFactory.createGeofenceProvider(session.getContextHolder().getContext());
            m_target.setProximityListener(new GeofenceAdapter(listener));
        }
        @Override
        public void stop()
        {
            // Only the reference is dropped. After that, startMonitoring and stopMonitoring do
            // nothing because of their null checks.
            m_target = null;
        }
        @Override
        public void startMonitoring(Geofence event)
        {
            if (null != m_target)
            {
                m_target.startMonitoring((Region)event);
            }
        }
        @Override
        public void stopMonitoring(Geofence event)
        {
            if (null != m_target)
            {
                m_target.stopMonitoring((Region)event);
            }
        }
    }

    private static class ApiObserver implements EventListener, TriggerObserver
    {
        private MediaSink m_sink;
        private GeofenceListener m_listener;
        @Override
        public void start(BrirotoSession session, GeofenceListener listener)
        {
            // The session's account manager serves as the source of location events. Monitoring
            // adds and removes LocationEvents there, and its group 8 events come back through
            // onEvent.
            m_sink = session.getAccountManager();
            m_listener = listener;
            m_sink.addListener(StringUtil.wrapThis(this));
        }
        @Override
        public void stop()
        {
            m_sink.removeListener(StringUtil.wrapThis(this));
            m_sink = null;
            m_listener = null;
        }
        @Override
        public void startMonitoring(Geofence event)
        {
            m_sink.addLocationEvent((LocationEvent)event);
        }
        @Override
        public void stopMonitoring(Geofence event)
        {
            m_sink.removeLocationEvent((LocationEvent)event);
        }
        @Override
        public void onEvent(Briroto source, int group, int events, Object extra)
        {
            if (8 == group)
            {
                // In group 8, bit 0x10 reports an enter and bit 0x20 an exit. When both bits are
                // set, only the enter is reported. Events that arrive after stop are ignored.
                if ((events & 0x10) != 0)
                {
                    if (null != m_listener)
                    {
                        Geofence event = (Geofence)extra;
                        m_listener.onEnter(event);
                    }
                }
                else
                if ((events & 0x20) != 0)
                {
                    if (null != m_listener)
                    {
                        Geofence event = (Geofence)extra;
                        m_listener.onExit(event);
                    }
                }
            }
        }
    }

    /**
     * Both observers share this interface, so TriggersManager arms and disarms regions without
     * knowing which source is in use.
     */
    private interface TriggerObserver extends Identity
    {
        void stop();
        void startMonitoring(Geofence event);
        void start(BrirotoSession session, GeofenceListener listener);
        void stopMonitoring(Geofence event);
    }
}
