/*
 * Persists a small per-session history state in a SessionStorage named "history_v2". The state
 * holds the ticket list serialized up to and including its first non-live ticket, plus a
 * "locExpTs" time. attach opens the store and load restores those saved tickets that are completed
 * or overdue and whose expire time falls in a window ending 14400000 ms before now, tracking the
 * latest such expire time. save writes only after markExpired has set the dirty flag. detach
 * saves, closes the store and drops the session, so attach must come before any other call.
 */
package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class HistoryCache implements Identity 
{
    BrirotoSession session;
    private TimerSink clock;
    private SessionStorage store;
    private boolean dirty = false;

    /**
     * Read by HistoryManager.isUpdatePending as a fallback: any value later than now counts as a
     * pending update. markExpired sets it back to 0.
     */
    public long locationExpireTime = 0;
    public long historyWindowMs;
    public VectorList<TicketImpl> expiredTickets = new VectorList<>();
    /**
     * Only ever raised by load. HistoryManager.fetchHistory uses it as the start time of an
     * incremental fetch when it is not 0.
     */
    public long latestExpiredTime = 0;
    private long windowStart = 0;
    private long windowEnd = 0;

    public HistoryCache()
    {
    }

    public void attach(BrirotoSession session)
    {
        this.session = session;
        this.clock = session.getSettingsStore();
        long windowSize = session.getSessionStateImpl().getHistoryWindow();
        // A window of -1 falls back to 2592000000 ms, which is thirty days.
        this.historyWindowMs = (-1L == windowSize) ? 2592000000L : windowSize;
        this.store = new SessionStorage();
        this.store.openSession(this.session, null, StringUtil.literal("history_v2"));

        // Restore the cached history
        load();
    }

    public void detach(VectorList<com.briroto.android.api.Ticket> tickets)
    {
        save(tickets);
        this.store.close();
        this.store = null;
        this.session = null;
    }

    public void saveIfNeeded(boolean refreshing, VectorList<com.briroto.android.api.Ticket> tickets)
    {
        if (!refreshing) {
            save(tickets);
        }
    }

    /**
     * For each ticket at the head of the list that is live, every record with status 2 is set to
     * status 8 and pushed to the ticket store. The first non-live ticket ends the scan.
     */
    public void markExpired(VectorList<com.briroto.android.api.Ticket> tickets )
    {
        // Mark the request invites of the leading live tickets as expired
        for (int ticketIdx = 0, ticketSize = tickets.size(); ticketIdx < ticketSize;++ticketIdx) {
            TicketImpl ticket = (TicketImpl) tickets.elementAt(ticketIdx);
            if (!ticket.isLive()) {
                // Stop at the first ticket that isn't live
                break;
            }

            Collection2<Invite> records = ticket.getRecords();
            for (int itemIdx = 0, itemCount = records.length(); itemIdx < itemCount; ++itemIdx) {
                ParticipantSink item = (ParticipantSink) records.at(itemIdx);
                if (2 == item.getStatus()) {
                    item.setStatus(8);
                    this.session.getTicketStore().updateMember(ticket, item);
                }
            }
        }

        // Clearing this stops the cached time from making isUpdatePending report a pending update.
        // Setting dirty lets the next save actually write.
        this.locationExpireTime = 0;
        this.dirty = true;
    }

    private void save(VectorList<com.briroto.android.api.Ticket> tickets)
    {
        if (this.dirty) {
            updateWindow();
            long ticks = 0;

            Node state = new Variant(2);

            // Each record is written before the live check, so the first non-live ticket is stored
            // too and then ends the loop. ticks is the largest expire time among the live tickets
            // before it. Example: live(500), live(300), not live(900), live(700) writes three
            // records and ticks = 500.
            int count = tickets.length();
            if (count > 0) {
                // Expired ticket array
                Variant expired = new Variant(1);
                ticks = 0;
                for (int i = 0; i < count; ++i) {
                    TicketImpl entity = (TicketImpl) tickets.elementAt(i);
                    Variant record = new Variant(2);
                    entity.writeTo(record, 0);
                    expired.add(record);
                    if (!entity.isLive()) {
                        break;
                    }
                    ticks = Math.max(ticks, entity.getExpireTime());
                }
                state.put(StringUtil.literal("expired"), expired);
            }
            // Written even when the list is empty, in which case it is 0.
            state.putLong(StringUtil.literal("locExpTs"), ticks);

            // Write out to record store
            this.store.write(state);
        }
    }

    private void load()
    {
        // Load and restore expiring cache
        Node state = this.store.read();
        if (state != null) {
            // The window is computed from the current clock before any ticket is tested against
            // it.
            updateWindow();
            this.locationExpireTime = state.getLong(StringUtil.literal("locExpTs"));
            // Cleared first so that the restored list holds only what this read produced.
            this.expiredTickets.removeAllElements();

            // Load the dangling tickets
            Node expired = state.get(StringUtil.literal("expired"));
            if (expired != null) {
                for (int i = 0, count = expired.size(); i < count; ++i) {
                    Node record = expired.getNodeAt(i);
                    TicketImpl ticket = new TicketImpl(false);
                    ticket.readFrom(record);
                    // Only tickets that pass isInWindow are kept; the rest of the stored records
                    // are dropped.
                    if (isInWindow(ticket)) {
                        this.expiredTickets.addElement(ticket);

                        // Update the latest expire time from the dangling share
                        this.latestExpiredTime = Math.max(this.latestExpiredTime, ticket.getExpireTime());
                    }
                }
            }
        }
    }

    private void updateWindow()
    {
        long currentTime = this.clock.getTime();
        this.windowStart = currentTime - this.historyWindowMs;
        // The window end lies 14400000 ms (four hours) before now, so tickets that expired more
        // recently than that are left out.
        this.windowEnd = currentTime - 14400000L;
    }

    private boolean isInWindow(Ticket ticket)
    {
        long expireTime = ticket.getExpireTime();
        // Example: now = 100,000,000 and a window of 50,000,000 give the range 50,000,000 to
        // 85,600,000. A completed ticket expiring at 90,000,000 is excluded, while one expiring at
        // 60,000,000 is kept.
        return ticket.isCompletedOrOverdue() && (windowStart <= expireTime) && (expireTime <= windowEnd);
    }

    public static void writeHistory(PreferenceStore store, String sessionId)
    {
        // Builds the file name from the session id and the same key that attach opens, then
        // removes that entry from the preference store. Being static, it needs no attached cache.
        final String key = StringUtil.literal("history_v2");
        String fileName = SessionStorage.buildFileName(sessionId, key);
        store.remove(fileName);
    }
}
