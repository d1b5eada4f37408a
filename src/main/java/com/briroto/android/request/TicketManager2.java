/*
 * Keeps each ticket's registration in up to three trackers in line with the ticket's state, the
 * session state, an optional filter and a tracker configuration. start must run before any other
 * call. It records the session, outbox and session info, listens on the session info and applies
 * its owner node as the configuration. applyConfig starts, reloads or stops each tracker according
 * to which ids the configuration holds. Every ticket change seen in onEvent or refresh then
 * decides again whether the ticket is added to or removed from all trackers. When a tracker
 * reports a ticket, ArrivalListener calls ticketArrived, which removes the ticket everywhere and
 * dispatches arrival events.
 */
package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Filter;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Outbox;
import com.briroto.android.api.Session;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;

class TicketManager2 implements EventListener
{
    public TicketManager2()
    {
        // Do nothing.
    }

    public void start(BrirotoSession session)
    {
        // The map is rebuilt here and discarded in stop, so a stopped manager must be started
        // again before any call that reads it.
        m_shareById = new HashtableMap<String, Node>();
        m_session = session;
        m_outbox = session.getTickets();
        m_sessionInfo = session.getSessionInfo();
        m_sessionInfo.addListener(StringUtil.wrap(this));
        applyConfig(m_sessionInfo.getOwner());
    }

    public void stop()
    {
        m_sessionInfo.removeListener(StringUtil.wrap(this));
        stopPrimary();
        stopProxy();
        stopSecondary();
        m_shareById.clear();
        m_shareById = null;
    }

    public void setFilter(Filter filter)
    {
        m_filter = filter;
        // A new filter takes effect at once, because refresh re-routes every outbox ticket through
        // hasFilter.
        refresh();
    }

    private void applyConfig(Node config)
    {
        // A configuration of any other type is ignored, leaving the trackers and the id map as
        // they were.
        if(1 == config.getType())
        {
            m_shareById.clear();
            Collection2<Node> children = config.getChildren();
            int count = children.size();
            for(int i=0; i<count; ++i)
            {
                Node child = children.get(i);
                String id = child.getString(StringUtil.literal("id"));
                // Children are keyed by their id string; only the three tracker ids below are
                // looked up.
                m_shareById.put(id, child);
            }
            // A missing id yields null and stops that tracker, so removing an entry from the
            // configuration shuts its tracker down, while a present id starts or reloads it.
            applyPrimary(m_shareById.get(StringUtil.literal("platform_prox")));
            applyProxy(m_shareById.get(StringUtil.literal("auto_prox")));
            applySecondary(m_shareById.get(StringUtil.literal("hybrid_prox")));
            // Re-routes all tickets so that a newly started tracker receives the tickets that
            // already qualify.
            refresh();
        }
    }

    private boolean hasFilter(Ticket t)
    {
        boolean has = true;
        // A session state of 0 blocks every ticket whatever the filter; with no filter set, any
        // other state lets the ticket through.
        if(m_sessionInfo.getState() == 0)
        {
            has = false;
        }
        else if(null != m_filter)
        {
            if(!m_filter.accepts(t))
                has = false;
        }

        return has;
    }

    private int count()
    {
        // Returns the session state, not a number of items; ticketArrived compares it with 2.
        return m_sessionInfo.getState();
    }

    public void refresh()
    {
        Collection2<com.briroto.android.api.Ticket> tickets = m_outbox.getTickets();
        int count = tickets.size();
        for(int i=0; i<count; ++i)
        {
            // Each outbox ticket is cast to this package's Ticket type, so the outbox must hold
            // only that type.
            Ticket t = (Ticket)tickets.get(i);
            routeTicket(t);
        }
    }

    public void addShare(Ticket share)
    {
        // Listening first lets later changes to the share reach onEvent, and tryRegister then adds
        // it at once if it already qualifies.
        share.addListener(StringUtil.wrap(this));
        tryRegister(share);
    }

    public void removeShare(Ticket share)
    {
        // The share leaves every tracker before its listener is removed.
        removeFromTrackers(share);
        share.removeListener(StringUtil.wrap(this));
    }

    @Override
    public void onEvent(Briroto sender, int type, int mask, Object context)
    {
        // Ticket changes decide whether the ticket is registered with the trackers.
        if(4 == type)
        {
            if(0 != (mask & 1))
            {
                // Bit 1 can only add: a ticket that no longer qualifies is not removed here,
                // unlike under bit 0x40, which removes it.
                tryRegister((Ticket)context);
            }

            if(0 != (mask & 0x40))
            {
                routeTicket((Ticket)context);
            }

            // Register the ticket while it is active, otherwise remove it.
            if(0 != (mask & 0x1000000))
            {
                Ticket t = (Ticket)context;
                if(t.isActive()) {
                    tryRegister(t);
                } else {
                    removeFromTrackers(t);
                }
            }

            // Stop monitoring the ticket.  Checked after the others.
            if(0 != (mask & 2))
            {
                // Because bit 2 is handled last, a mask of 0x43 first adds the ticket under bits 1
                // and 0x40 and then ends with it out of every tracker and no longer listened to.
                removeShare((Ticket)context);
            }
        }
        else if(11 == type)
        {
            // Reload the tracker configuration.
            if(0 != (mask & 1))
            {
                // Bit 1 of a type 11 event reloads the whole configuration from the session owner
                // node.
                applyConfig(m_sessionInfo.getOwner());
            }
        }
    }

    private void applyPrimary(Node config)
    {
        if(null != config) {
            startPrimary(config);
        } else {
            stopPrimary();
        }
    }

    private void startPrimary(Node config)
    {
        // The tracker and its ArrivalListener are created only once; later configurations just
        // reload it through load.
        if(null == m_primaryTracker)
        {
            m_primaryTracker = new PlatformArrivalProvider();
            m_primaryTracker.setListener(new ArrivalListener(StringUtil.wrap(this)));
            m_primaryTracker.start(m_session);
        }
        m_primaryTracker.load(config);
    }

    private void stopPrimary()
    {
        if(null != m_primaryTracker)
        {
            m_primaryTracker.stop();
            // The listener is cleared after stop and the field nulled, so the next configuration
            // with this id builds a fresh tracker.
            m_primaryTracker.setListener(null);
            m_primaryTracker = null;
        }
    }

    private void applyProxy(Node config)
    {
        if(null != config) {
            startProxy(config);
        } else {
            stopProxy();
        }
    }

    private void startProxy(Node config)
    {
        if(null == m_proxyTracker)
        {
            m_proxyTracker = new AutoProxTicketProvider();
            m_proxyTracker.setListener(new ArrivalListener(StringUtil.wrap(this)));
            // Unlike the other two trackers, this one is given the session through setOwner rather
            // than started with it.
            m_proxyTracker.setOwner(m_session);
        }
        m_proxyTracker.load(config);
    }

    private void stopProxy()
    {
        if(null != m_proxyTracker)
        {
            m_proxyTracker.stop();
            m_proxyTracker.setListener(null);
            m_proxyTracker = null;
        }
    }

    private void applySecondary(Node config)
    {
        if(null != config) {
            startSecondary(config);
        } else {
            stopSecondary();
        }
    }

    private void startSecondary(Node config)
    {
        if(null == m_secondaryTracker)
        {
            m_secondaryTracker = new SecondaryTracker();
            m_secondaryTracker.setListener(new ArrivalListener(StringUtil.wrap(this)));
            m_secondaryTracker.start(m_session);
        }
        m_secondaryTracker.load(config);
    }

    private void stopSecondary()
    {
        if(null != m_secondaryTracker)
        {
            m_secondaryTracker.stop();
            m_secondaryTracker.setListener(null);
            m_secondaryTracker = null;
        }
    }

    private void routeTicket(Ticket t)
    {
        // A ticket that fails the checks is removed, so routeTicket both adds and withdraws, while
        // tryRegister alone only adds.
        if(!tryRegister(t))
        {
            removeFromTrackers(t);
        }
    }

    private boolean tryRegister(Ticket s)
    {
        boolean add = false;
        // All four must hold: the ticket is live, has a non-empty token, has a target and passes
        // hasFilter.
        if(s.isLive() && !StringUtil.isEmpty(s.getToken())
            && (null != s.getTarget()) && hasFilter(s))
        {
            addToTrackers(s);
            add = true;
        }
        return add;
    }

    private void addToTrackers(Ticket s)
    {
        // We add or update the ticket in all trackers.
        removeFromTrackers(s);
        // Only running trackers receive the ticket; the proxy tracker takes it through addTicket
        // rather than addFavorite.
        if(null != m_primaryTracker) {
            m_primaryTracker.addFavorite(s);
        }
        if(null != m_secondaryTracker) {
            m_secondaryTracker.addFavorite(s);
        }
        if(null != m_proxyTracker) {
            m_proxyTracker.addTicket(s);
        }
    }

    private void removeFromTrackers(Ticket s)
    {
        // Remove the ticket from all trackers.
        if(null != m_primaryTracker) {
            m_primaryTracker.removeTicket(s);
        }
        if(null != m_secondaryTracker) {
            m_secondaryTracker.removeTicket(s);
        }
        if(null != m_proxyTracker) {
            m_proxyTracker.removeTicket(s);
        }
    }

    private void ticketArrived(com.briroto.android.api.Ticket t)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[XoaManager.ticketArrived]");

        // The ticket is done.  Do some basic housekeeping and then alert
        // listeners.
        removeFromTrackers((Ticket)t);

        m_session.getDiagnostics().report(t, StringUtil.literal("ticket"), StringUtil.literal("state"), StringUtil.literal("arrived"));

        // Only when the session state is 2 is the ticket's progress reset to zero with null values
        // before the events are sent.
        if(2 == count())
        {
            ((Ticket)t).updateProgress(0, null, null);
        }
        ((Ticket)t).dispatch(m_session, 4,
            2097152, t);
        // The ticket dispatches first, then the session dispatches the same mask with the ticket
        // as context.
        m_session.dispatchEvent(m_session, 1,
            2097152, t);
    }

    /**
     * One listener is created per tracker, and each one forwards arrivals to the same manager.
     */
    private static class ArrivalListener implements FavoriteListener
    {
        public ArrivalListener(TicketManager2 manager)
        {
            m_manager = manager;
        }

        @Override
        public void onFavorite(com.briroto.android.api.Ticket t)
        {
            m_manager.ticketArrived(t);
        }

        private TicketManager2 m_manager;
    }

    private BrirotoSession m_session;
    private Outbox m_outbox;
    private Session m_sessionInfo;
    private Filter m_filter;
    /**
     * Null before start and after stop.
     */
    private HashtableMap<String, Node> m_shareById;
    private FavoritesProvider m_primaryTracker;
    private FavoritesProvider m_secondaryTracker;
    private FavoritesProvider m_proxyTracker;
}
