package com.briroto.android.request;

import com.briroto.android.api.Account;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Channel;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Status2;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/**
 * Reference-counts tracked cards and listens to server sync and card manager events to poll and
 * refresh them.
 */
class CardTrackingManager implements EventListener
{
    // Constructor.
    public CardTrackingManager() {
        tracked = new RefCounter<>();
    }

    // Attach the manager to the Session.
    public void attach(BrirotoSession manager) {
        this.manager = manager;
        CardTrackingManager listener = StringUtil.wrap(this);
        // The same wrapped instance must be passed when removing, so attach and detach use
        // identical wrapping.
        this.manager.getNetworkStateImpl().addListener(listener);
        this.manager.getProfileManagerImpl().addListener(listener);
    }

    // Detach the manager.
    public void detach() {
        CardTrackingManager listener = StringUtil.wrap(this);
        this.manager.getNetworkStateImpl().removeListener(listener);
        this.manager.getProfileManagerImpl().removeListener(listener);
        this.tracked.clear();
        // After detach, any start, stop or event call dereferences null, so detach must be the
        // last call.
        this.tracked = null;
        this.manager = null;
    }

    // Increment tracking count for card
    public int startTracking(Account card) {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[CardTrackingManager:starTracking] card: " + StringUtil.normalize(card.getId()));
        int count = this.tracked.increment(card);
        // Only the first tracker subscribes to the card's activity, so repeated starts do not add
        // duplicate listeners.
        if (1 == count) {
            registerCard(card);
        }
        // Every start shortens the poll delay, not only the first.
        this.manager.getEventDispatcher().setMode(5000);
        return count;
    }

    // Decrement tracking count for card
    public int stopTracking(Account card) {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[CardTrackingManager.stopTracking] card: " + StringUtil.normalize(card.getId()));
        int count = this.tracked.decrement(card);
        // Reaching zero unsubscribes; a count below zero is left to RefCounter.
        if (0 == count) {
            unregisterCard(card);
        }
        return count;
    }

    // Check tracking count for card
    public int getTrackingCount(Account card) {
        return this.tracked.count(card);
    }

    // Get enumeration of tracked card objects.
    public Enumeration<Account> getTrackedCards() {
        return this.tracked.keys();
    }

    // Helper methods.
    private void registerCard(Account card) {
        EventListener listener = StringUtil.wrap(this);
        card.getChannel().addListener(listener);
    }
    private void unregisterCard(Account card) {
        // Drains the count to zero so a forced unregister leaves no stale tracking; the
        // stopTracking path already sits at zero.
        while(this.tracked.decrement(card) > 0) {}
        EventListener listener = StringUtil.wrap(this);
        card.getChannel().removeListener(listener);
    }
    private void refreshCards() {
        if (this.manager.isActive()) {
            TicketController tc = this.manager.getEventDispatcher();
            // Direct polls are scheduled only when the controller is neither ready nor online.
            if (!tc.isReady() && !tc.isOnline()) {
                // Schedule a poll for every member ticket that is still active.
                Enumeration<Account> enumObj = this.tracked.keys();
                while(enumObj.hasMoreElements()) {
                    Account card = enumObj.nextElement();
                    Collection2<Participant2> participants = card.getParticipants();
                    int count = participants.length();
                    for(int i = 0;i < count;++i) {
                        // Members are assumed to be ShareSink; another type throws
                        // ClassCastException.
                        ShareSink sink = (ShareSink)participants.at(i);
                        if (!sink.isSelf()) {
                            // Grab the status object and check if its active.
                            Status2 status = sink.getStatusRecord();
                            if (null != status) {
                                // Check if the state is active.
                                Share state = (Share)status.getPoint();
                                if (null != state) {
                                    int ts = state.getState();
                                    // Mask 0x12 marks the ticket states treated as active here;
                                    // the same test appears in hasActiveCards.
                                    if (0 != (ts & 0x12)) {
                                        // Poll only when the ticket has an invite.
                                        TicketGroup card_payload = (TicketGroup)state.getArrival();
                                        if (null != card_payload) {
                                            // Setup a (delayed) direct poll task for the ticket.
                                            tc.applyOption(new CardPollTask(this.manager, sink, status, card_payload, state), false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    private void refreshInterval() {
        if (this.manager.isActive() && this.hasActiveCards()) {
            // Only applied while some tracked card still has an active member ticket.
            int interval = this.manager.getConfig().getPollInterval();
            this.manager.getEventDispatcher().setMode(interval);
        }
    }
    public boolean hasActiveCards() {
        // Look for any member ticket that is still active.
        Enumeration<Account> enumObj = this.tracked.keys();
        while(enumObj.hasMoreElements()) {
            Account card = enumObj.nextElement();
            Collection2<Participant2> participants = card.getParticipants();
            int count = participants.length();
            for(int i = 0;i < count;++i) {
                Participant2 participant = participants.at(i);
                if (!participant.isSelf()) {
                    // Grab the status object and check if its active.
                    Status2 status = participant.getStatusRecord();
                    if (null != status) {
                        // Check if the state is active.
                        Share state = (Share)status.getPoint();
                        if (null != state) {
                            int ts = state.getState();
                            if (0 != (ts & 0x12)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    private void onCardRemoved(String id) {
        // Check if the card is being tracked.
        Account card = this.manager.getProfileManagerImpl().findById(id);
        if (null != card) {
            // If we're tracking it, query the latest acknowledgement.
            if (0 < this.getTrackingCount(card)) {
                // A removed card still tracked gets one acknowledge request to refresh its owner's
                // member state.
                new CardActivityTask(this.manager, (AccountSink)card).loadAcknowledge();
            }
        }
    }

    // Implements EventListener.
    @Override
    public void onEvent(Briroto platform, int eventType, int what, Object obj) {
        if (5 == eventType) {
            if (0 != (what & 0x20)) {
                refreshCards();
            }
            if (0 != (what & 0x80)) {
                refreshInterval();
            }
        }
        else if (21 == eventType) {
           if (0 != (what & 4)) {
               Account card = (Account)obj;
               // Cards with no trackers are ignored.
               if (0 < this.getTrackingCount(card)) {
                   // Tracked card, go ahead and unlink it.
                   this.unregisterCard(card);
               }
           }
        }
        else if (23 == eventType) {
           if (0 != (what & 1)) {
               Channel ref = (Channel)obj;
               this.onCardRemoved(ref.remove());
           }
        }
    }

    private BrirotoSession manager;
    private RefCounter<Account> tracked;

    // Runs a card poll task on demand for a ticket.
    private static class CardPollTask extends InviteUpdateJob {
        public CardPollTask(BrirotoSession owner, ShareSink ref, Status2 cached, TicketGroup card, Share live) {
            super(owner, card, live, true);
            this.sink = ref;
            this.status = cached;
        }

        @Override
        protected boolean handleFailure() {
            // Clear the member status if it is still the polled one.
            if (this.sink.getStatusRecord() == this.status) {
                this.sink.setPrimaryItem((UserSink)null);
            }

            m_ticket.setState(4);
            m_ticket.fireEvent(m_session, 4, 2048, m_ticket);
            m_group.removeTicket(m_ticket);

            // Returning false marks the job as not to be repeated.
            return false;
        }

        private ShareSink sink;
        private Status2 status;
    }
}
