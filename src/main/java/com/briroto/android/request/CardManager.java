/*
 * Manages the accounts, or cards, of one session. It holds the account list and a separate list of
 * card settings, binds each account to the session, starts join and accept tasks, and forwards
 * tracking calls to a CardTrackingManager. setCurrent must run first: it loads stored card types,
 * registers an event handler, creates the tracker, syncs, and for an active session starts a
 * refresher that repeats every 10000 ms. detach undoes this and clears every account. Listener and
 * attribute calls go to one CommonSink, and several alternate interface methods only delegate to
 * the primary ones.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Account;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Settings3;
import com.briroto.android.api.Status2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Node;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * Keeps the cards (accounts) of a session and tracks them.
 */
class CardManager implements TicketManager3
{
    /**
     * Null until setCurrent and again after detach; most methods check it and return false, -1 or
     * null while it is unset.
     */
    private BrirotoSession session;
    private GroupController observer;
    private CommonSink log = new CommonSink(StringUtil.literal("CardManager"));
    private CardEventHandler eventHandler;
    /**
     * Created in setCurrent and cleared in detach. The tracking methods reach it only after their
     * session check, so it is never used while detached.
     */
    private CardTrackingManager tracker;
    private CardRefresher refresher;
    /**
     * Card settings found or created by findByName; nothing in this class removes entries.
     */
    private VectorList<Settings3> cards = new VectorList<Settings3>();
    /**
     * Accounts bound to this session: isAllowed adds them and canEdit removes them.
     */
    private VectorList<Account> items = new VectorList<Account>();
    /**
     * Set once by setPaused and never cleared here. remove() reports it, and the event handler
     * resets the cards on code bit 8 only while it is set.
     */
    private boolean closing = false;

    public CardManager()
    {
    }

    @Override
    public Collection2<Account> getItems()
    {
        return items;
    }

    @Override
    public Settings3 findByName(String name)
    {
        // Matches on getLocale, which returns the id that a newly created card gets from setId, so a
        // repeated lookup finds the card it created before.
        int size = (null == cards) ? 0 : cards.length();
        for (int ii=0; ii<size; ++ii)
        {
            Settings3 found = cards.elementAt(ii);
            if (StringUtil.isEqual(found.getLocale(), name))
            {
                return found;
            }
        }

        // With no match, a new CardContainer keyed by name is kept in cards, so this method never
        // returns null and each distinct name adds one entry.
        CardContainer card = new CardContainer();
        card.setId(name);
        cards.addElement(card);

        return card;
    }

    @Override
    public Participant2 findOrCreate(String id, boolean check_key)
    {
        // An empty or null id skips the search and returns null.
        if (!StringUtil.isEmpty(id))
        {
            int size = items.size();
            for (int ii=0; ii<size; ++ii)
            {
                Account account = items.elementAt(ii);
                // With check_key false, every participant of every account is compared by status
                // key. With it true, only each account's owner is compared. Participants without a
                // status record are skipped.
                if (!check_key)
                {
                    Collection2<Participant2> participants = account.getParticipants();
                    int numParticipants = participants.length();
                    for (int jj= 0; jj < numParticipants; ++jj)
                    {
                        Participant2 participatnt = participants.at(jj);
                        Status2 status = participatnt.getStatusRecord();
                        if (null != status)
                        {
                            String statusId = status.getKey();
                            if (StringUtil.isEqual(id, statusId))
                            {
                                return participatnt;
                            }
                        }
                    }
                }
                else
                {
                    Participant2 owner = account.getOwner();
                    if (null != owner)
                    {
                        Status2 status = owner.getStatusRecord();
                        if (null != status)
                        {
                            String statusId = status.getKey();
                            if (StringUtil.isEqual(id, statusId))
                            {
                                return owner;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public Collection2<Settings3> getChannels()
    {
        return cards;
    }

    @Override
    public boolean addItem(Account item)
    {
        // Joining needs an account of size 1 with no name and a session with a user id. isAllowed
        // binds the account before the SessionCallbackTask runs, so an account already bound to
        // any session is refused and false is returned.
        if ((null != session) &&
            (null != item) &&
            (1 == item.size()) && StringUtil.isEmpty(item.getName()) &&
            !StringUtil.isEmpty(session.getUserId()))
        {
            AccountSink accountSink = (AccountSink) item;
            if (isAllowed(accountSink))
            {
                new SessionCallbackTask(session, accountSink).execute();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean removeItem(Account item)
    {
        // Casting a null item gives null, and the guard below rejects it before it is used.
        AccountSink accountSink = (AccountSink)item;

        // Accepting needs an account of size 4 with both a name and a label, and a session with a
        // user id.
        if ((null != session) &&
            (null != item) &&
            (4 == item.size()) && !StringUtil.isEmpty(item.getName()) &&
            !StringUtil.isEmpty(accountSink.getLabel()) &&
            !StringUtil.isEmpty(session.getUserId()))
        {
            // The empty account set is added as a share before isAllowed runs, so it stays on the
            // account even when isAllowed refuses it and false is returned.
            accountSink.addShare(ModelFactory.createAccountSet());
            if (isAllowed(accountSink))
            {
                new AcceptInviteTask(session, accountSink).start();
                return true;
            }
        }

        return false;
    }

    @Override
    public Account findById(String cardId)
    {
        if (!StringUtil.isEmpty(cardId))
        {
            // Find the account whose name matches the passed in id.
            int size = items.size();
            for (int ii=0; ii<size; ++ii)
            {
                Account account = items.elementAt(ii);
                // Matches on account name, and the first match in list order wins.
                if (StringUtil.isEqual(account.getName(), cardId))
                {
                    return account;
                }
            }
        }

        return null;
    }

    @Override
    public boolean remove()
    {
        // Reports the closing flag set by setPaused; nothing is removed.
        return closing;
    }

    @Override
    public  int indexOf(Account o)
    {
        AccountSink accountSink = (AccountSink) o;

        // The session comparison limits tracking to accounts bound to this session; any other
        // account gives -1 without reaching the tracker.
        if (null != session && null != o && session == accountSink.getSession())
        {
            return tracker.startTracking(o);
        }

        return -1;
    }

    @Override
    public int lastIndexOf(Account o)
    {
        AccountSink accountSink = (AccountSink) o;

        if (null != session && null != o && session ==accountSink.getSession())
        {
            return tracker.stopTracking(o);
        }

        return -1;
    }

    @Override
    public int countOf(Account o)
    {
        // Unlike indexOf and lastIndexOf, this does not check that the account belongs to this
        // session before asking the tracker.
        if (null == session || null == o)
        {
            return -1;
        }

        return tracker.getTrackingCount(o);
    }

    @Override
    public Enumeration<Account> enumerate()
    {
        // Gives null rather than an empty enumeration while detached.
        if (null == session)
        {
            return null;
        }

        return tracker.getTrackedCards();
    }

    @Override
    public boolean isFull()
    {
        return (null == session) ? false : tracker.hasActiveCards();
    }

    @Override
    public BrirotoSession getCurrent()
    {
        return session;
    }

    @Override
    public void setCurrent(BrirotoSession host)
    {
        // Only the first non-null host is taken. A second call while attached is ignored, so
        // detach must run before switching sessions.
        if (null == session && null != host)
        {
            session = host;

            // session is assigned above because loadCardTypes and the tasks it starts read it.
            loadCardTypes();

            eventHandler = new CardEventHandler(StringUtil.wrap(this));
            session.addListener(eventHandler);

            tracker = new CardTrackingManager();
            tracker.attach(session);

            new CardSyncTask2(session).sync();

            // The refresher starts only if the session is already active at attach time; setSynced
            // covers a session whose cards are created but not active with a single refresh.
            if (session.getSessionStateImpl().isActive())
            {
                refresher = new CardRefresher();
                refresher.start(session);
            }
        }
    }

    @Override
    public void detach()
    {
        if (null != session)
        {
            // tracker is non-null here because setCurrent creates it whenever it assigns session.
            tracker.detach();
            tracker = null;

            session.removeListener(eventHandler);
            eventHandler = null;

            // canEdit removes the account it is given from items, so taking the last element on
            // each pass drains the list; session is still set, which canEdit requires.
            while (0 < items.length())
            {
                int index = items.length() - 1;
                AccountSink account = (AccountSink)items.elementAt(index);
                canEdit(account);
            }

            if (null != refresher)
            {
                refresher.stop();
                refresher = null;
            }

            // Cleared last, because canEdit and its event posts above still need the session.
            session = null;
        }
    }

    @Override
    public void setSynced(boolean cardsUpdated)
    {
        // Needs an attached session: with cardsUpdated true, the session is read without a null
        // check.
        if (cardsUpdated)
        {
            // Refresh cards when they are ready but not enabled.
            Member state = session.getSessionStateImpl();
            if (state.isCardsCreated() && !state.isActive())
            {
                CardRefresher.refreshAll(session);
            }
        }
    }

    @Override
    public boolean isAttached()
    {
        return (null != session);
    }

    @Override
    public void setPaused(boolean paused)
    {
        // Only the first call posts an event; afterwards closing stays true and later calls do
        // nothing, whatever their value. Paused sends code 8 and not paused code 16, both as type
        // 21.
        if (!closing)
        {
            closing = true;

            // Notify listeners of the new state.
            int flags = (paused) ? 8 : 16;
            EventCallback.post(session, StringUtil.wrap(this), 21, flags, null);
        }
    }



    @Override
    public boolean isAllowed(AccountSink account)
    {
        // An account is taken only if this manager is attached and the account has no session yet,
        // so it cannot be added twice or claimed from another session.
        boolean ok = false;
        if ((null != session) && (null == account.getSession()))
        {
            ok = true;
            account.setSession(session);

            ShareSink shareSink = (ShareSink) account.getOwner();
            if(null != shareSink)
            {
                shareSink.setCardId(session.getUserId());
            }

            // The account joins items before the state is saved and the type-21 code-2 event is
            // posted, so listeners already find it in getItems.
            items.addElement(account);

            session.getSessionStateImpl().saveAll();

            EventCallback.post(session, StringUtil.wrap(this), 21, 2, account);
        }

        return ok;
    }

    @Override
    public boolean canEdit(AccountSink account)
    {
        boolean ok = false;
        // Only accounts bound to this session are cleared and removed; the event carries code 4 to
        // mark the removal.
        if ((null != session) && (session == account.getSession()))
        {
            ok = true;
            account.clear();
            items.removeElement(account);
            EventCallback.post(session, StringUtil.wrap(this), 21, 4, account);
        }

        return ok;
    }

    @Override
    public void addEntry(Container card, String accountName, int acctFlags, Invite invite)
    {
        CardRequestTask task = new CardRequestTask(session, card, accountName, acctFlags, invite);
        task.start();
    }

    @Override
    public void setPosition(Node nodePosition)
    {
        // setPosition, setOrigin and setTarget each hand their node to a one-shot helper created
        // with the current session.
        CardMembershipHandler handler = new CardMembershipHandler(session, nodePosition);
        handler.handleMessage();
    }

    @Override
    public void setOrigin(Node nodeOrigin)
    {
        CardSyncer cs = new CardSyncer(session, nodeOrigin);
        cs.refresh(4);
    }

    @Override
    public void setTarget(Node nodeTarget)
    {
        SessionStorage storage = new SessionStorage();
        // Writes under the same card_types_v2 key that loadCardTypes reads on the next attach.
        storage.openSession(session, null, StringUtil.literal("card_types_v2"));
        storage.write(nodeTarget);
    }


    @Override
    public void reset()
    {
        resetCards();
    }

    private void loadCardTypes()
    {
        SessionStorage storage = new SessionStorage();
        storage.openSession(session, null, StringUtil.literal("card_types_v2"));

        Node nodeCard = storage.read();
        // With nothing stored, a full CardSyncTask is started; otherwise the stored node is parsed
        // instead of fetched.
        if (null == nodeCard)
        {
            resetCards();
        }
        else
        {
            CardSyncTask cardSyncTask = new CardSyncTask(session);
            cardSyncTask.processJson(nodeCard);
        }
    }

    /**
     * Needs no session: it deletes the stored entry whose file name is built from the app id and
     * the card_types_v2 key.
     */
    public static void storeCardTypes(PreferenceStore store, String appId)
    {
        String fileName = SessionStorage.buildFileName(appId, StringUtil.literal("card_types_v2"));
        store.remove(fileName);
    }

    private void resetCards()
    {
        CardSyncTask task = new CardSyncTask(session);
        task.start();
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return log.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return log.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return log.getListeners();
    }

    @Override
    public void dispatchEvent(Briroto briroto, int eventType, int code, Object obj)
    {
        // Events go out with the wrapped manager as their source.
        log.eventsOccurred(StringUtil.wrap(this), briroto, eventType, code, obj);
    }

    @Override
    public boolean containsKey(long key)
    {
        return log.hasAttribute(key);
    }

    @Override
    public void put(long key, Object val)
    {
        log.setAttribute(key, val);
    }

    @Override
    public Object get(long key)
    {
        return log.getAttribute(key);
    }

    @Override
    public void removeValue(long key)
    {
        log.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return log.getAttributeKeys();
    }

    @Override
    public void copyAttributesFrom(Container container)
    {
        log.copyAttributesFrom(container);
    }

    @Override
    public void remove(long key)
    {
        removeValue(key);
    }

    @Override
    public void putAll(Container container)
    {
        copyAttributesFrom(container);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return log.containsListener(listener);
    }

    @Override
    public void onEvent(Briroto briroto, int eventType, int code, Object obj)
    {
        // Events received as a listener are passed on to this manager's own listeners.
        dispatchEvent(briroto, eventType, code, obj);
    }

    @Override
    public Collection2<Account> getParticipants()
    {
        return getItems();
    }

    @Override
    public void setEnabled(boolean value)
    {
        setPaused(value);
    }

    @Override
    public void flush()
    {
        detach();
    }

    @Override
    public boolean hasPending()
    {
        return isAttached();
    }

    @Override
    public void clear()
    {
        reset();
    }


    /**
     * Periodically refreshes all cards of a session.
     */
    private static class CardRefresher implements Runnable
    {
        /**
         * Non-null only between start and stop; run and schedule check it, so a callback arriving
         * after stop does nothing.
         */
        private BrirotoSession host;

        public void start(BrirotoSession session)
        {
            host = session;
            schedule();
        }

        public void stop()
        {
            if (null != host)
            {
                host.getScheduler().cancel(StringUtil.wrap(this));
                host = null;
            }
        }

        private void schedule()
        {
            if (null != host)
            {
                // Each run posts this object again after 10000 ms, so refreshing repeats until
                // stop cancels the pending post.
                host.getScheduler().postDelayed(StringUtil.wrap(this), 10000L);
            }
        }

        @Override
        public void run()
        {
            if (null != host)
            {
                refreshAll(host);
                schedule();
            }
        }

        /**
         * Static so that setSynced can refresh once without a running refresher; accounts are read
         * through the session's group provider.
         */
        public static void refreshAll(BrirotoSession session)
        {
            // Sync the cards first.
            new CardSyncTask2(session).sync();

            // Then refresh every account.
            Collection2<Account> accounts = session.getGroupProvider().getItems();
            int numAccounts = accounts.length();
            for (int ii=0; ii<numAccounts; ++ii)
            {
                AccountSink account = (AccountSink)accounts.at(ii);
                new CardSyncer(session, account).refresh(4);
            }
        }
    }

    /**
     * Listens to events from the Briroto object.
     */
    private static class CardEventHandler implements EventListener
    {
        private CardManager owner;

        public CardEventHandler(CardManager owner)
        {
            this.owner = owner;
        }

        @Override
        public void onEvent(Briroto briroto, int eventType, int code, Object obj)
        {
            // Only type-1 events are handled, and the code bits are tested in order: code 0x20008
            // updates a card and skips the reset, and 0x20000 wins over 0x40000.
            if (1 == eventType)
            {
                if (0 != (0x20000 & code))
                {
                    onCardUpdate((Share)obj);
                }
                else if (0 != (0x40000 & code))
                {
                    onPayloadRemoved((Ticket)obj);
                }
                else if (0 != (8 & code))
                {
                    // Bit 8 resets the cards only after setPaused has set closing.
                    if (owner.closing)
                    {
                        owner.resetCards();
                    }
                }
            }
        }

        private void onCardUpdate(Share card)
        {
            // Get the key of the participant being updated.
            String id = card.getId();
            if (StringUtil.isEmpty(id))
            {
                // Invalid participant.
                return;
            }

            // Convert id to a Participant object.
            Participant2 member = owner.findOrCreate(id, true);
            if (null == member)
            {
                // No matching member.
                return;
            }

            // findOrCreate with true searches account owners only, so the member here is an owner.
            ShareSink member2 = (ShareSink)member;
            if (null != member2)
            {
                UserSink slot = (UserSink) member2.getStatusRecord();
                // The card is set only on a status that has no point yet; the type-24 code-4 event
                // is then posted on the member with the session.
                if (null != slot && null == slot.getPoint())
                {
                    slot.setCard(card);
                    member2.dispatchEvent(owner.session, 24, 4, member2);
                }
            }

        }

        private void onPayloadRemoved(Ticket payload)
        {
            // Check if active ticket for a card was removed.
            Node nodeCardId = payload.getNode(0L, StringUtil.literal("card_id"));
            if (null != nodeCardId)
            {
                // Yep, find this card.
                Account account = owner.findById(nodeCardId.asString());
                if (null != account)
                {
                    // Check that this upload was for the account owner.
                    ShareSink member = (ShareSink)account.getOwner();
                    if (null != member)
                    {
                        // And make sure it was the current upload.
                        Status2 location = member.getStatusRecord();
                        if (null != location && payload == location.getPoint())
                        {
                            // Clearing the primary status goes through setPrimaryItem, which may
                            // cancel its ticket and posts the code-2 removal event.
                            member.setPrimaryItem(null);
                        }
                    }
                }
            }
        }
    }
}
