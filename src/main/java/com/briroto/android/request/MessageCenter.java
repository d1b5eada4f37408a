/*
 * Schedules server message checks for a session and turns the results into events. The rest of the
 * class delegates listener and attribute storage to one CommonSink. setListener keeps the session
 * and, only when isPaused2Flag is true, creates a Scheduler starting from the stored g.smsTs
 * watermark. The MessageSyncCallback raises and saves that watermark on onTimestamp. For each live
 * message, it sends a Snapshot event through the Container it was given and decodes an invite.
 * stop cancels the scheduler and drops the outer session reference.
 */
package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Scheduler;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

class MessageCenter implements TicketSink2
{
	public MessageCenter()
	{
	}

    // Ticket interface
    @Override
    public void setListener(BrirotoSession brirotoSession)
    {
        // Persist the Briroto instance
        session = brirotoSession;

        // Make sure we are supposed to run
        if (!session.isPaused2Flag()) {
            // With the flag off, no scheduler is created, so a later stop only clears the session.
            return;
        }

        // Start at the last message time, but look back no more than 52 hours from the server time.
        Member ticketState = session.getSessionStateImpl();
        long lastTime = ticketState.getSettings().getLong(StringUtil.literal("g.smsTs"));
        // 187200000 ms is 52 hours. A watermark 60 hours old is raised to exactly 52 hours before
        // server time; one 10 hours old is kept.
        long earizestTime = session.getSettingsStore().getServerTime() - 187200000L;
        if (lastTime < earizestTime) {
            lastTime = earizestTime;
        }

        ContextHolder holder = session.getContextHolder();
        // The scheduler is held in a field so stop can cancel its pending checks.
        scheduler = HalFactory.createScheduler(holder.getContext());
        scheduler.schedule(lastTime, new MessageSyncCallback(session, StringUtil.wrap(this)));
    }

    @Override
    public void stop()
    {
        // Cancel any pending checks on the server for messages
        if (scheduler != null) {
            // cancelAll leaves the field set; only the session reference is cleared.
            scheduler.cancelAll();
        }

        // Release our Briroto reference
        session = null;
    }

    // Briroto event dispatcher helpers
    @Override
    public boolean addListener(EventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public void dispatchEvents(Briroto theBriroto, int source, int code, Object extra)
    {
        // Listeners receive the wrapped center as the event source.
        sink.eventsOccurred(StringUtil.wrap(MessageCenter.this), theBriroto, source, code, extra);
    }

    // Common event and attribute storage helpers
    @Override
    public boolean hasAttribute(long key)
    {
        return sink.hasAttribute(key);
    }

    @Override
    public void setAttribute(long key, Object value)
    {
        sink.setAttribute(key, value);
    }

    @Override
    public Object getAttribute(long key)
    {
        return sink.getAttribute(key);
    }

    @Override
    public void removeAttribute(long key)
    {
        sink.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> getAttributeKeys()
    {
        return sink.getAttributeKeys();
    }

    @Override
    public void copyAttributesFrom(Container other)
    {
        sink.copyAttributesFrom(other);
    }

    private class MessageSyncCallback implements com.briroto.android.hal.EventListener
    {
        public MessageSyncCallback(BrirotoSession brirotoSession, Container listener)
        {
            // The callback keeps its own session field, which shadows the outer one, so clearing
            // the outer reference in stop does not reach it.
            session = brirotoSession;
            listeners = listener;
        }

        @Override
        public void onTimestamp(com.briroto.android.core.Common source, long timeCheck)
        {
            Member ticketState = session.getSessionStateImpl();

            // Advance the stored message watermark when this time is newer
            if (timeCheck > ticketState.getSettings().getLong(StringUtil.literal("g.smsTs"))) {
                ticketState.getSettings().putLong(StringUtil.literal("g.smsTs"), timeCheck);
                ticketState.saveAll();
            }
        }

        @Override
        public void onMessage(boolean retryable, long timestamp, String messageTag, String snapshotID)
        {
            // Ignore messages once the session has stopped
            if (!session.isStarted()) {
                return;
            }

            Snapshot msg = new Snapshot(retryable, timestamp, messageTag, snapshotID);
            // Listeners see the Snapshot before the invite is decoded.
            listeners.onEvent(session, 65543, 1, msg);
            ParticipantSink participantSink = (ParticipantSink) ApiFactory.newEvent(0, null, messageTag);
            // When ApiFactory returns null, no created time is set and null is passed on as the
            // invite.
            if (participantSink != null) {
                participantSink.setCreatedTime(timestamp);
            }
            session.decodeInviteWith(snapshotID, 1, (com.briroto.android.api.Invite) participantSink);
        }

        private BrirotoSession session;
        private Container listeners;
    }

    private Scheduler scheduler;
    private CommonSink sink = new CommonSink(StringUtil.literal("MessageCenter"));
    private BrirotoSession session;

    // Container's names for the helpers above
    @Override
    public void onEvent(Briroto theBriroto, int source, int code, Object extra)
    {
        // Incoming Container events are re-dispatched through this center's sink, with the center
        // as source.
        dispatchEvents(theBriroto, source, code, extra);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return sink.containsListener(listener);
    }

    @Override
    public boolean containsKey(long key)
    {
        // The Container-named methods route through the attribute helpers above, so both name sets
        // act on the same sink storage.
        return hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return getAttributeKeys();
    }

    @Override
    public void putAll(Container other)
    {
        copyAttributesFrom(other);
    }
}
