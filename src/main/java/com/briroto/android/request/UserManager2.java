package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Common;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Progress;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Comparator;
import java.util.Enumeration;

class UserManager2 implements UserController
{
    private interface UserSortOrder extends Comparator<Arrival> {}

    /**
     * Orders users for the optional list sort: local users first, then users with a current
     * ticket, then tickets in state 16, then later start times.
     */
    private static class UserComparator implements UserSortOrder
    {
        @Override
        public int compare(Arrival first, Arrival second)
        {
            return this.compareUsers((Invite) first, (Invite) second);
        }

        /**
         * Returns -1 by default, so a local left user sorts first even when the right user is also
         * local. Two users without a current ticket compare equal.
         */
        public int compareUsers(Invite left, Invite right)
        {
            // Local users sort first
            int result = -1;

            if (!left.isLocal())
            {
                if (right.isLocal())
                {
                    result = 1;
                }
                else
                {
                    Ticket session1 = left.getPrimary();
                    Ticket session2 = right.getPrimary();
                    if (session1 == null)
                    {
                        // A user with no current ticket sorts after one that has a ticket.
                        result = (session2 != null) ? 1 : 0;
                    }
                    else if (session2 != null)
                    {
                        // A ticket in state 16 sorts ahead of one in any other state.
                        boolean state1 = session1.getState() == 16;
                        boolean state2 = session2.getState() == 16;
                        if (state1 != state2)
                        {
                            result = state1 ? -1 : 1;
                        }
                        else
                        {
                            // Later start times sort first
                            long start1 = session1.getStartTime();
                            long start2 = session2.getStartTime();
                            // Descending by start time. For example, starts of 2000 and 1000 give
                            // 1, so the user whose ticket started at 2000 comes first.
                            if (start1 < start2)
                            {
                                result = 1;
                            }
                            else if (start1 == start2)
                            {
                                result = 0;
                            }
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Clears the local record list when the owner dispatches group 65538 with bit 0x2000 set in
     * the level.
     */
    private static class CacheClearListener implements EventListener
    {
        private RecordList recordList;
        public CacheClearListener(RecordList recordList)
        {
            this.recordList = recordList;
        }

        @Override
        public void onEvent(Briroto briroto, int group, int level, Object info)
        {
            // Level is a bit mask, so other bits set alongside 0x2000 still trigger the clear.
            if (65538 == group && (level & 0x2000) != 0)
            {
                this.recordList.getRecords().clear();
            }
        }
    }

    /**
     * All users keyed by user key; addToCache and addGroup read and write this map.
     */
    private HashtableMap<String, Invite> usersByKey;
    private VectorList<Arrival> userList;
    private HashtableMap<String, Arrival> usersByName;
    private HashtableMap<String, Arrival> usersByTag;
    /**
     * usersByTag and sessionsByTag are filled and emptied together by linkTicket and addTicket.
     */
    private HashtableMap<String, Ticket> sessionsByTag;
    private BrirotoSession brirotoContext;
    private VectorList<Arrival> trackedUsers;
    /**
     * Per-user reference counts; a user counts as actively tracked while its count is above zero.
     */
    private RefCounter<Arrival> trackingQueue;
    private Invite selfUser;
    private Share localUser;
    private RecordList localSession;
    private boolean started;
    private boolean sortEnabled;
    private Comparator<Arrival> userComparator;
    private boolean sortPending;
    private boolean trackingEnabled;
    private int trackingMode;
    private SessionStorage storage;
    /**
     * Stays true until restoreState finishes, so saveState writes nothing while the cache is still
     * loading.
     */
    private boolean initialLoad;
    private CacheClearListener listener;

    public UserManager2()
    {
        this.usersByKey = new HashtableMap<String, Invite>();
        this.userList = new VectorList<Arrival>();
        this.usersByName = new HashtableMap<String, Arrival>();
        this.usersByTag = new HashtableMap<String, Arrival>();
        this.sessionsByTag = new HashtableMap<String, Ticket>();
        this.trackedUsers = new VectorList<Arrival>();
        this.trackingQueue = new RefCounter<Arrival>();
        this.started = false;
        this.sortEnabled = false;
        this.userComparator = new UserComparator();
        this.sortPending = false;
        this.trackingEnabled = true;
        this.trackingMode = 1;
        this.storage = new SessionStorage();
        this.initialLoad = true;
    }

    //
    // Public methods
    //

    @Override
    public Collection2<Arrival> getArrivals()
    {
        // The sort is lazy: it happens only when the list is read after reconnect has marked it
        // pending.
        sortIfNeeded();
        return this.userList;
    }

    @Override
    public Arrival getSelf()
    {
        return this.selfUser;
    }

    @Override
    public Arrival getFirst()
    {
        return getSelf();
    }

    @Override
    public Progress getProgress()
    {
        return this.localSession;
    }

    @Override
    public void setSorted(boolean enabled)
    {
        this.sortEnabled = enabled;

        // Marks a sort as pending and notifies listeners, so the new setting takes effect on the
        // next read.
        this.reconnect();
    }

    @Override
    public boolean isEmpty()
    {
        return this.hasActiveLocation(this.trackedUsers.elements());
    }

    @Override
    public Collection2<Arrival> getAll()
    {
        return this.trackedUsers;
    }

    @Override
    public void setRecording(boolean enabled)
    {
        this.trackingEnabled = enabled;

        if (!this.trackingEnabled)
        {
            // Turning tracking off saves state right away. saveState then leaves out the tracked
            // users list.
            disconnect();
        }
    }

    @Override
    public void setLimit(int mode)
    {
        this.trackingMode = mode;
    }

    @Override
    public int getCount()
    {
        return this.trackingMode;
    }

    @Override
    public void reset()
    {
        int count = this.trackedUsers.size();
        // Starts at index 1, so the element at index 0 is not started here.
        for (int i = 1; i < count; ++i)
        {
            this.indexOf(this.trackedUsers.elementAt(i));
        }
    }

    @Override
    public void resetTracking(boolean hard)
    {
        if (hard)
        {
            // A hard reset drops every count at once. A soft reset decrements each tracked user
            // once.
            this.trackingQueue.clear();
        }
        else
        {
            int count = this.trackedUsers.size();
            for (int i = 1; i < count; ++i)
            {
                this.lastIndexOf(this.trackedUsers.elementAt(i));
            }
        }
    }

    @Override
    public int indexOf(Arrival user)
    {
        int state;
        // Only users already in trackedUsers, and never the local user, can be tracked; -1 means
        // refused.
        if (this.trackedUsers.contains(user) && !((Invite) user).isLocal())
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[User.startTracking] User: " + StringUtil.normalize(user.getName()));
            state = this.trackingQueue.increment(user);
            // On the first request for this user (count 1), the request queue is switched to a
            // 5000 ms poll interval.
            if ((1 == state) && (this.brirotoContext != null))
            {
                this.brirotoContext.getEventDispatcher().setMode(5000);
            }
        }
        else
        {
            state = -1;
        }
        return state;
    }

    @Override
    public int lastIndexOf(Arrival user)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[User.stopTracking] User: " + StringUtil.normalize(user.getName()));
        return this.trackingQueue.decrement(user);
    }

    @Override
    public int countOf(Arrival user)
    {
        return this.trackingQueue.count(user);
    }

    @Override
    public Enumeration<Arrival> iterator()
    {
        return this.trackingQueue.keys();
    }

    @Override
    public boolean isRunning()
    {
        return this.hasActiveLocation(this.trackingQueue.keys());
    }

    @Override
    public Arrival getArrival(String name)
    {
        Invite user = null;
        // Returns null without a session or for an empty name. Otherwise returns the existing user
        // or a newly registered one.
        if (this.brirotoContext != null && !StringUtil.isEmpty(name))
        {
            user = (Invite) this.findArrival(name);
            if (user == null)
            {
                user = ModelFactory.createInvite();
                user.setLabel(name);

                ((PermissionModel) user.getUser()).setCallback(brirotoContext.getPermissionSink());

                // The new user is added to the list and indexes first, so the fetch below can find
                // it.
                this.removeGroup(user);

                this.onGroupUpdated(user);
            }
        }
        return user;
    }

    @Override
    public Arrival findArrival(String name)
    {
        return (StringUtil.isEmpty(name)) ? null : usersByName.get(name);
    }

    @Override
    public Arrival removeArrival(String code)
    {
        // Codes that do not normalize give null instead of a lookup.
        String localCode = CodeParser.normalize(code);
        return localCode == null ? null : this.findUserByTag(localCode);
    }

    @Override
    public Ticket findTicket(String code)
    {
        String localCode = CodeParser.normalize(code);
        return localCode == null ? null : this.findSessionByTag(localCode);
    }

    /**
     * Must run before most other calls, since many methods dereference brirotoContext and selfUser
     * without checks.
     */
    @Override
    public void setOwner(BrirotoSession owner, Node prefs)
    {
        // Remember owner
        this.brirotoContext = owner;

        // Load user cache
        this.storage.openSession(owner, null, StringUtil.literal("users_v2"));

        // Setup self user
        this.selfUser = new TicketManager();
        this.selfUser.setActive(true);

        // Check if have username
        String name = null;
        if (prefs != null)
        {
            name = prefs.getString(StringUtil.literal("un"));
            // Sets the self user's label before restore; restore compares it with the cached self
            // key.
            this.setOption(name, false);
        }

        // Add self user to the user list
        this.removeGroup(this.selfUser);
        // The self user is placed in both userList and trackedUsers, which is why it can sit at
        // index 0 of the tracked list.
        this.onGroupRemoved(this.selfUser);

        // Setup local ticket
        this.localUser = new TicketImpl(true);
        this.localSession = (RecordList) this.localUser.getProgress();

        // Attach local ticket to self user
        this.selfUser.addTicket(this.localUser);

        // Listen for events that clear local history
        this.listener = new CacheClearListener(this.localSession);
        owner.addListener(this.listener);

        // The listener and local ticket are set up before restore, so cached state merges into
        // live objects.
        this.restoreState(name);

        this.started = true;
    }

    /**
     * Tears down in a fixed order: stop listening, save while the session still exists, close
     * storage, then clear lists. The context is nulled last.
     */
    @Override
    public void connect()
    {
        brirotoContext.removeListener(listener);
        listener = null;

        this.saveState();

        this.storage.close();

        this.removeAllUsers();

        this.started = false;
        this.brirotoContext = null;
    }

    @Override
    public boolean isConnected()
    {
        return this.started;
    }

    @Override
    public void reconnect()
    {
        // Coalesces repeated requests: only the first call before the next read dispatches an
        // event.
        if (!this.sortPending)
        {
            this.sortPending = true;

            if (this.brirotoContext != null)
            {
                this.brirotoContext.dispatchEvent(this.brirotoContext, 1, 65536, null);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Locks or unlocks every ticket of each non-local user.
        Enumeration<Arrival> users = this.userList.elements();
        while (users.hasMoreElements())
        {
            Arrival user = users.nextElement();
            if (!((Invite) user).isLocal())
            {
                Collection2<Ticket> tickets = user.getTickets();
                for (int i = 0; i < tickets.length(); ++i)
                {
                    ((Share) tickets.at(i)).setLocked(enabled);
                }
            }
        }

        if (!enabled)
        {
            disconnect();
        }
    }

    @Override
    public void disconnect()
    {
        if (brirotoContext != null)
        {
            this.saveState();
        }
    }

    /**
     * Deletes the stored user cache file for the given endpoint id.
     */
    public static void writeUsersTo(PreferenceStore storage, String epid)
    {
        storage.remove(SessionStorage.buildFileName(epid, StringUtil.literal("users_v2")));
    }

    /**
     * Attaches the pair's ticket to a known user, or registers a new one. Returns null when the
     * ticket is already linked or the input is incomplete.
     */
    @Override
    public Ticket findTicket(Participant pair)
    {
        Share ticket = null;

        if (pair != null)
        {
            Invite candidateInvite = (Invite) pair.getArrival();
            Share candidateTicket = (Share) pair.getTicket();
            if ((candidateInvite != null) && (candidateTicket != null))
            {
                String userKey = candidateInvite.getName();
                String ticketId = candidateTicket.getId();

                if (!candidateInvite.isLocal() && !StringUtil.isEmpty(userKey) && !StringUtil.isEmpty(ticketId))
                {
                    Invite existingUser = (Invite) this.findArrival(userKey);

                    boolean links = false;
                    boolean primary = false;
                    if (existingUser == null)
                    {
                        // Unknown user: it is registered as is, and its ticket is added only if
                        // not already held.
                        this.removeGroup(candidateInvite);

                        links = (null == candidateInvite.findTicket(ticketId));
                    }
                    else if (null == existingUser.findTicket(ticketId))
                    {
                        candidateInvite = existingUser;
                        links = true;
                        // A known user that already has a primary ticket is not re-added to
                        // trackedUsers below.
                        primary = (candidateInvite.getPrimary() != null);
                    }
                    else
                    {
                        // The ticket is already linked to this user, so nothing changes and null
                        // is returned.
                        return ticket;
                    }

                    if (links)
                    {
                        candidateInvite.addTicket(candidateTicket);
                    }

                    if (candidateTicket.isShared())
                    {
                        if (!primary)
                        {
                            this.onGroupRemoved(candidateInvite);
                        }

                        this.saveState();
                    }

                    // Posts ticket event 4/4 with the ticket itself as payload.
                    candidateTicket.postEvent(this.brirotoContext, 4, 4, candidateTicket);
                    ticket = candidateTicket;
                }
            }
        }

        return ticket;
    }

    @Override
    public void setOption(String name, boolean save)
    {
        this.selfUser.setLabel(name);
        this.addToCache(this.selfUser);
        this.usersByName.put(name, this.selfUser);

        if (this.brirotoContext.getSessionStateImpl().isAccountLinked())
        {
            this.onGroupUpdated(this.selfUser);
        }

        if (save)
        {
            this.saveState();
        }
    }

    @Override
    public void setFlags(Location location, boolean updateSessions, boolean notifySessions)
    {
        Share ticket = this.localUser;
        RecordList session = this.localSession;

        this.selfUser.setRecord(location);

        // 33792 is 1024 with bit 32768 added when sessions are notified.
        int level = notifySessions ? 33792 : 1024;

        if (updateSessions)
        {
            long localTime = this.brirotoContext.getCurrentTime();
            long maxDuration = brirotoContext.getSessionStateImpl().getMaxTicketLength();
            // Feeds the location into the local session, then trims it to the configured maximum
            // duration.
            session.matches(location, localTime);
            session.checkRange(localTime, false, maxDuration);

            if (notifySessions)
            {
                ticket.postEvent(this.brirotoContext, 4, 128, ticket);
            }

            Collection2<Ticket> tickets = this.brirotoContext.getTickets().getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; ++i)
            {
                Share iticket = (Share) tickets.at(i);
                // The scan stops at the first ticket that is not both live and open; later tickets
                // are not updated.
                if (iticket.isLive() && iticket.isOpen())
                {
                    RecordList isession = (RecordList) iticket.getProgress();

                    isession.matches(location, localTime);
                    isession.checkRange(localTime, false, maxDuration);

                    if (notifySessions)
                    {
                        iticket.postEvent(this.brirotoContext, 4, 128, iticket);
                    }
                } else break;
            }
        }

        this.brirotoContext.dispatchEvent(this.brirotoContext, 1, level, null);
    }

    /**
     * Returns the cached instance for the key. A newcomer is cached as is, and a duplicate is
     * merged into the existing user. An empty key gives null.
     */
    @Override
    public Invite addGroup(Invite user)
    {
        Invite localUser = user;

        String key = user.getName();
        if (StringUtil.isEmpty(key))
        {
            localUser = null;
        }
        else
        {
            Invite existingUser = this.usersByKey.get(key);
            if (existingUser == null)
            {
                this.addToCache(user);
            }
            else
            {
                existingUser.mergeWith(user, this.brirotoContext);
                localUser = existingUser;
            }
        }

        return localUser;
    }

    @Override
    public Invite findGroup(String key, boolean addIfNotFound)
    {
        // Always creates and caches a user when the key is unknown. The flag only controls whether
        // a fetch is queued.
        Invite user = this.usersByKey.get(key);
        if (user == null)
        {
            user = new TicketManager();
            user.setLabel(key);
            this.addToCache(user);

            if (addIfNotFound)
            {
                this.onGroupUpdated(user);
            }
        }

        return user;
    }

    private void addToCache(Invite user)
    {
        if (this.brirotoContext != null)
        {
            ((PermissionModel) user.getUser()).setCallback(this.brirotoContext.getPermissionSink());
        }

        // Replaces any previous entry with the same key.
        this.usersByKey.put(user.getName(), user);
    }

    /**
     * Adds the user to the list, name index and ticket tag indexes. Needs a session, which is
     * dereferenced here.
     */
    @Override
    public void removeGroup(Invite user)
    {
        this.userList.addElement(user);

        String key = user.getName();
        if (!StringUtil.isEmpty(key))
        {
            this.usersByName.put(key, user);
        }

        this.registerLocations(user);

        user.setListener(this.brirotoContext);
        this.brirotoContext.dispatchEvent(this.brirotoContext, 1, 8192, user);

        user.refresh();
    }

    /**
     * Reverse of removeGroup: detaches the listener and removes the user from the list and
     * indexes.
     */
    @Override
    public void onGroupAdded(Invite user)
    {
        user.setListener(null);
        this.userList.removeElement(user);

        String key = user.getName();
        if (!StringUtil.isEmpty(key))
        {
            this.usersByName.remove(key);
        }

        this.unregisterLocations(user);

        this.brirotoContext.dispatchEvent(this.brirotoContext, 1, 16384, user);
    }

    /**
     * Adds the user to trackedUsers, expands it and persists. Calling it twice adds the user
     * twice.
     */
    @Override
    public void onGroupRemoved(Invite user)
    {
        this.trackedUsers.addElement(user);

        user.expand();

        this.brirotoContext.dispatchEvent(this.brirotoContext, 65538, 32, user);

        this.saveState();
    }

    @Override
    public void onGroupChanged(Invite user)
    {
        Collection2<Ticket> tickets = user.getTickets();

        int count = tickets.length();
        VectorList<Share> list = new VectorList<Share>(count);
        // Shared tickets are collected first and removed in a second pass, so the ticket
        // collection is not changed mid-loop.
        for (int i = 0; i < count; ++i)
        {
            Share current = (Share) tickets.at(i);
            if (current.isShared())
            {
                list.addElement(current);
            }
        }

        count = list.length();
        for (int i = 0; i < count; ++i)
        {
            Share current = list.at(i);
            user.removeTicket(current);
        }

        this.trackedUsers.removeElement(user);
        // Drops one tracking reference, not all of them.
        this.trackingQueue.decrement(user);

        user.collapse();

        this.brirotoContext.dispatchEvent(this.brirotoContext, 65538, 64, user);

        this.saveState();
    }

    @Override
    public void onGroupUpdated(Invite user)
    {
        // Local users also bump counter 1 before the fetch.
        if (user.isLocal())
        {
            this.brirotoContext.getCounters().increment(1);
        }

        String name = user.getName();
        // Only users with a key are fetched.
        if (!StringUtil.isEmpty(name))
        {
            UserFetchRequest request = new UserFetchRequest(this.brirotoContext, user);
            this.brirotoContext.getEventDispatcher().applyOption(request, true);
        }
    }

    @Override
    public void setNames(Invite user, String currentName, String oldName)
    {
        UpdateNameRequest request = new UpdateNameRequest(this.brirotoContext, user, currentName, oldName);
        this.brirotoContext.getEventDispatcher().applyOption(request, true);
    }

    @Override
    public void linkTicket(Arrival user, Ticket ticket)
    {
        // The local ticket is never indexed by tag. Tickets with a null id are skipped too.
        if (ticket != this.localUser)
        {
            String token = ticket.getId();
            if (token != null)
            {
                this.usersByTag.put(token, user);
                this.sessionsByTag.put(token, ticket);
            }
        }
    }

    @Override
    public void addTicket(Ticket ticket)
    {
        // Despite the name, this removes the ticket's tag entries.
        if (ticket != this.localUser)
        {
            String token = ticket.getId();
            if (token != null)
            {
                this.usersByTag.remove(token);
                this.sessionsByTag.remove(token);
            }
        }
    }

    //
    // Private methods
    //

    private boolean hasActiveLocation(Enumeration<Arrival> e)
    {
        boolean found = false;

        // Stops at the first user whose primary ticket exists and has not expired.
        while (!found && e.hasMoreElements())
        {
            Invite user = (Invite) e.nextElement();
            Ticket session = user.getPrimary();
            found = session != null && !session.isClosed();
        }

        return found;
    }

    private void sortIfNeeded()
    {
        if (sortPending)
        {
            this.sortPending = false;

            if (this.sortEnabled)
            {
                this.userList.sort(userComparator);
            }
        }
    }

    private void restoreState(String currentUser)
    {
        this.loadUsersFromStorage(currentUser);

        this.initialLoad = false;
    }

    private void loadUsersFromStorage(String currentUser)
    {
        Node root = storage.read();
        if (root != null)
        {
            Node self = root.get(StringUtil.literal("self"));
            if (self != null)
            {
                Invite user = new TicketManager();
                // A cached self user with a different key means another account. The whole store
                // is cleared and nothing is restored.
                user.readState(self);

                if (!StringUtil.isEqual(currentUser, user.getName()))
                {
                    storage.delete();
                    return;
                }

                this.selfUser.mergeWith(user, this.brirotoContext);
            }

            if (this.trackingEnabled)
            {
                long cutoffTime = brirotoContext.getCurrentTime();

                Node users = root.get(StringUtil.literal("users"));
                if (users != null)
                {
                    int count = users.size();
                    for (int i = 0; i < count; ++i)
                    {
                        Node userNode = users.get(i);

                        Invite cachedUser = new TicketManager();
                        cachedUser.readState(userNode);

                        Collection2<Ticket> tickets = cachedUser.getTickets();
                        int tcount = tickets.length();
                        for (int j = 0; j < tcount; ++j)
                        {
                            Share ticket = (Share) tickets.at(j);
                            // Tickets saved in state 8 are restored in state 16.
                            if (8 == ticket.getState())
                            {
                                ticket.setState(16);
                            }
                            // Drop tickets that expired more than two days ago
                            if ((cutoffTime - ticket.getExpireTime() > 172800000L))
                            {
                                cachedUser.removeTicket(ticket);
                                // After a removal, the count and index step back so the next
                                // ticket is not skipped.
                                --tcount;
                                --j;
                            }
                        }

                        // Users left with no tickets are not restored.
                        if (tickets.length() != 0)
                        {
                            this.addToCache(cachedUser);
                            this.removeGroup(cachedUser);
                            this.onGroupRemoved(cachedUser);
                        }
                    }
                }
            }
        }
    }

    private void saveState()
    {
        // Skipped until a self key exists and the first load has finished, so a partial state
        // never overwrites the store.
        if ((this.selfUser.getName() != null) && !this.initialLoad)
        {
            Node root = new Variant(2);

            Variant self = new Variant(2);
            this.selfUser.writeState(self, 0);
            root.put(StringUtil.literal("self"), self);

            if (this.trackingEnabled)
            {
                int count = this.trackedUsers.size();
                Node users = new Variant(1);
                // Starts at index 1, leaving index 0 out of the saved list.
                for (int i = 1; i < count; ++i)
                {
                    Invite user = (Invite) this.trackedUsers.elementAt(i);

                    Variant userNode = new Variant(2);
                    user.writeState(userNode, 1);
                    users.add(userNode);
                }
                root.put(StringUtil.literal("users"), users);
            }

            this.storage.write(root);
        }
    }

    private void removeAllUsers()
    {
        // onGroupAdded removes the head each time, so the loop ends when the list is empty.
        while (this.userList.size() > 0)
        {
            this.onGroupAdded((Invite) this.userList.elementAt(0));
        }

        this.trackedUsers.removeAllElements();
        this.trackingQueue.clear();

        this.selfUser = null;
    }

    private void registerLocations(Invite user)
    {
        if (!user.isLocal())
        {
            Collection2<Ticket> tickets = user.getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; ++i)
            {
                this.linkTicket(user, tickets.at(i));
            }
        }
    }

    private void unregisterLocations(Invite user)
    {
        if (!user.isLocal())
        {
            Collection2<Ticket> tickets = user.getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; ++i)
            {
                this.addTicket(tickets.at(i));
            }
        }
    }

    private Arrival findUserByTag(String tag)
    {
        return this.usersByTag.get(tag);
    }

    private Ticket findSessionByTag(String tag)
    {
        return this.sessionsByTag.get(tag);
    }
}
