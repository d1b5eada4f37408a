package com.briroto.android.request;

import com.briroto.android.api.Account;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.CardEvent;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Status2;
import com.briroto.android.api.Destination;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Drives one join request for a card: attaches a request record to the card owner, sends an
 * invite-carrying ticket, and reacts to its accept or decline.
 */
class CardJoinTask extends CardListenerBase {
    public CardJoinTask(BrirotoSession session, AccountSink card, UserSink join) {
        this.session = session;
        this.card = card;
        // Assumes the card owner is a ShareSink; a different owner type throws ClassCastException
        // here.
        this.cardRef = (ShareSink)card.getOwner();
        this.state = join;
    }

    private void clearCardRef() {
        cardRef.setSecondaryItem((UserSink)null);
    }

    public void start() {
        // Attach the request record to the card owner and post the request ticket.
        ShareSink sink = cardRef;
        UserSink join = state;
        // The record is named after the card id so it can be tied back to this card once attached
        // to the owner.
        join.setName(card.getId());
        sink.setSecondaryItem(join);
        sendCreateRequest();
    }

    // Sends the request ticket to the server.
    private void sendCreateRequest() {
        // Attach an invite to the request ticket and send a new ticket carrying it.
        Ticket ticket = (Ticket)state.getPoint();
        // The invite is built from the current user's id, so getSelf() must be non-null when start
        // runs.
        ticket.addInvite(ApiFactory.newEvent(1, null, session.getUserManager().getSelf().remove()));
        pendingCard = ApiFactory.newEvent(6, (String)null, (String)null);
        pendingCard.setTicket(ticket);
        // A fresh ticket carries the invite; the record's own ticket travels only inside the
        // invite, not as the sent ticket.
        this.ticket = (Ticket)ApiFactory.newMessage(0, (String)null, (Destination)null);
        // The listener goes on before sendTicket so an accept or decline arriving during the send
        // is not missed.
        this.ticket.addListener(new CardStatusListener(StringUtil.wrap(this)));
        this.ticket.addInvite(pendingCard);
        session.updateShare((com.briroto.android.api.Share)this.ticket);
    }

    // Called when our card has been accepted or declined.
    private void onCardAccepted() {
        // The invite code is copied into the record before posting, because the invite request
        // sends that record to the server.
        state.setType(pendingCard.getCode());
        session.getEventDispatcher().applyOptions(new CardInviteRequest(new CardAcceptCallback(StringUtil.wrap(this)), card, state), true, true);
    }
    private void onCardDeclined() {
        pendingCard.setAccepted(false);
        // Both decline and failure mark the invite incomplete and detach the record, leaving the
        // owner with no pending request.
        clearCardRef();
    }
    private void onCardFailed() {
        pendingCard.setAccepted(false);
        clearCardRef();
    }
    private void onCardUpdate(Node json) {
        GroupJsonReader.readTicketCreatedTime(state, json);
        // Only a successful server response marks the invite completed.
        pendingCard.setAccepted(true);
    }

    // Sends the card request query; the request record is cleared when it completes.
    public void startAccept() {
        session.getEventDispatcher().applyOptions(new CardRequestGetRequest(new CardDeclineCallback(StringUtil.wrap(this)), card), true, true);
    }

    /**
     * This constructor leaves card unset, so start, startAccept and startLoad, which read card,
     * must not be called on an instance built this way.
     */
    public CardJoinTask(BrirotoSession session, ShareSink cardRef, UserSink state) {
        this.session = session;
        this.cardRef = cardRef;
        this.state = state;
    }

    // Sends the card request record; the response is ignored.
    public void startLoad() {
        session.getEventDispatcher().applyOptions(new CardRequestsRequest(new CardJoinNoopCallback(StringUtil.wrap(this)), card, state), true, true);
    }

    // Waits for the card ticket matching the request to arrive.
    public void checkExisting() {
        // The request's url doubles as the invite code that the arriving ticket must carry.
        String id = state.getUrl();
        Container container = session.createContainer(id, 1);
        // With no container for the id nothing waits and the record stays attached.
        if (null != container) {
            // Attach a listener that waits for the matching ticket.
            CardAcceptListener listener = new CardAcceptListener(StringUtil.wrap(this), id);
            container.addListener(listener);
            // The listener is registered on both the container and the session; it receives events
            // from both sources.
            session.addListener(listener);
        }
    }

    // Called when the card has become ready.
    private void onCardReady(Share card) {
        this.state.setCard(card);
        // Event 24 with flag 64 tells the owner's listeners that the requested card is ready.
        this.cardRef.dispatchEvent(this.session, 24, 64, this.cardRef);
    }
    private void onFailure() {
        clearCardRef();
    }

    // Checks whether an invite can be "re-requested".
    public static boolean isRequestOutdated(Account card, Status2 participant) {
        boolean update = true;

        // Cards with no owner are never re-requested.
        Participant2 owner = card.getOwner();
        if (null != owner) {
            // No re-request if the request was declined previously.
            if (hasPendingDecline(card, owner, participant)) {
                update = false;
            }
            else {
                // Otherwise see if their local status is newer than remote status.
                Status2 owner_status = owner.getStatusRecord();
                if (owner_status != null) {
                    Ticket pstate = (Ticket)owner_status.getPoint();
                    if (null != pstate) {
                        // Equal timestamps count as not newer, so no re-request happens.
                        if (participant.getUpdatedAt() <= pstate.getUpdateTime()) {
                            update = false;
                        }
                    }
                }
            }
        }
        else {
            update = false;
        }

        return update;
    }

    // Listens for card state to determine when the card is ready.
    private static class CardAcceptListener implements EventListener {
        public CardAcceptListener(CardJoinTask owner, String id) {
            this.owner = owner;
            this.id = id;
        }

        @Override
        public void onEvent(Briroto platform, int eventType, int what, Object obj) {
            if (1 == eventType) {
                // Only ticket-arrival events are considered; a ticket whose invite code differs is
                // ignored and the listener stays attached.
                if (0 != (what & 0x800000)) {
                    // Check whether the arrived ticket matches the request.
                    Participant participant = (Participant)obj;
                    Share card = (Share)participant.getTicket();
                    if (StringUtil.isEqual(card.getCode(), this.id)) {
                        this.owner.onCardReady(card);
                        // Removed after the first match so onCardReady runs once.
                        platform.removeListener(StringUtil.wrap(this));
                    }
                }
            }
            else if (2 == eventType) {
                // Flag 2 on event type 2 ends the wait: the record is detached and the listener is
                // dropped.
                if (0 != (what & 2)) {
                    this.owner.clearCardRef();
                    platform.removeListener(StringUtil.wrap(this));
                }
            }
        }

        private CardJoinTask owner;
        private String id;
    }

    // Callback that ignores the response.
    private static class CardJoinNoopCallback extends ChangeListener<CardJoinTask> {
        public CardJoinNoopCallback(CardJoinTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {}
        @Override
        public void onError(PoiRequest request, String e) {
            // Any error other than invalid_access is ignored here, leaving the record in place.
            if (e.equals("invalid_access")) {
                this.target.deactivate();
            }
        }
    }

    // Callback that clears the request record when the query completes.
    private static class CardDeclineCallback extends ChangeListener<CardJoinTask> {
        public CardDeclineCallback(CardJoinTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
            this.target.clearCardRef();
        }
        @Override
        public void onError(PoiRequest request, String e) {
            if (e.equals("invalid_access")) {
                this.target.deactivate();
            }
            else {
                this.target.onFailure();
            }
        }
    }

    // Callback when the invite response has been received.
    private static class CardAcceptCallback extends ChangeListener<CardJoinTask> {
        public CardAcceptCallback(CardJoinTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
            this.target.onCardUpdate(json);
        }
        @Override
        public void onError(PoiRequest request, String e) {
            if (e.equals("invalid_access")) {
                this.target.deactivate();
            }
            else {
                this.target.onCardFailed();
            }
        }
    }

    // Called when recipient accepts or declines the request to linked ticket.
    private static class CardStatusListener implements EventListener {
        public CardStatusListener(CardJoinTask card) {
            this.owner = card;
        }

        @Override
        public void onEvent(Briroto platform, int eventType, int what, Object obj) {
            if (4 == eventType) {
                if (0 != (what & 0x20000)) {
                    // Process the accept result.
                    this.owner.onCardAccepted();
                    // The listener is removed after the first accept or decline so the outcome is
                    // handled only once; other flags leave it attached.
                    this.owner.ticket.removeListener(StringUtil.wrap(this));
                }
                else if (0 != (what & 0x80000)) {
                    // Process the decline result.
                    this.owner.onCardDeclined();
                    this.owner.ticket.removeListener(StringUtil.wrap(this));
                }
            }
        }

        private CardJoinTask owner;
    }

    // Checks whether the owner has already declined this request (and we know about it).
    private static boolean hasPendingDecline(Account card, Participant2 owner, Status2 participant) {
        // If there isn't an id, then we can't compare decline.
        String id = owner.getAddress();
        if (StringUtil.isEmpty(id)) {
            return false;
        }

        // If there isn't a target, then we can't compare decline.
        String target = participant.getUrl();
        if (StringUtil.isEmpty(target)) {
            return false;
        }

        // Scans every activity event linearly; the first decline by this owner for the same url
        // returns true.
        Collection2<CardEvent> activities = card.getChannel().getMembers();
        int size = activities.length();
        for(int i = 0;i < size;++i) {
            // Get the individual activity record.
            CardEvent activity = activities.at(i);

            // Check whether the activity is a decline event.
            if (StringUtil.isEqual(activity.getType(), StringUtil.literal("member_declined_request"))) {
                // Check whether the activity was generated by the person who is attached to
                // the ticket in question.
                if (StringUtil.isEqual(activity.getUserId(), id)) {
                    // Fetch the saved request record.
                    UserSink originalRecords = GroupJsonReader.parseRequestTicket(activity.getData());
                    // Payloads that fail to parse are skipped rather than treated as a decline.
                    if (null != originalRecords) {
                        // Check whether the declined request is the one in question.
                        if (StringUtil.isEqual(originalRecords.getUrl(), target)) {
                            return true;
                        }
                    }
                }
            }
        }

        // No matching decline found.
        return false;
    }

    // Invite sent with the request ticket.
    private Invite pendingCard;

    // Ticket sent to carry the request.
    private Ticket ticket;

    // Reference information for the card and ticket.
    private ShareSink cardRef;
    private UserSink state;
}
