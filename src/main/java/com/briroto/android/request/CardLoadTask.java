package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Posts a status ticket for a card and loads the card's shared ticket, updating the owner's status
 * record.
 */
class CardLoadTask extends CardListenerBase {
    public CardLoadTask(BrirotoSession session, AccountSink card, UserSink load) {
        this.session = session;
        this.card = card;
        this.cardRef = (ShareSink)card.getOwner();
        this.state = load;
    }

    private void clearCardRef() {
        cardRef.setPrimaryItem((UserSink)null);
    }

    public void start() {
        // Attach the status record to the card owner and send the ticket.
        this.ticket = (com.briroto.android.request.Ticket)this.state.getPoint();
        this.state.setName(card.getId());
        this.cardRef.setPrimaryItem(this.state);
        sendCreateRequest();
    }

    // Adds the invite to the ticket and hands the ticket to the session.
    private void sendCreateRequest() {
        pendingCard = ApiFactory.newEvent(6, (String)null, (String)null);
        pendingCard.setNote(this.state.getCaption());
        this.ticket.addInvite(pendingCard);
        Node row = Builder.create(card.getId());
        // Tags the ticket with the card id under the key card_id.
        this.ticket.setProperty(0L, StringUtil.literal("card_id"), row);
        // The listener is attached before addTicket so no invite state change is missed.
        this.ticket.addListener(new CardLoadStatusListener(StringUtil.wrap(this)));
        // If the session refuses the ticket the request is handled as a decline: invite
        // incomplete, status detached.
        if (!this.session.addShare((com.briroto.android.api.Share)this.ticket)) {
            // The session did not take the ticket.
            onCardDeclined();
        }
    }

    // Called when our card has been accepted or declined.
    private void onCardAccepted() {
        // Token and type are taken only after acceptance, when the ticket id and invite code are
        // known.
        this.state.setToken(this.ticket.getId());
        this.state.setType(pendingCard.getCode());
        this.session.getEventDispatcher().applyOptions(new CardTicketPostRequest(new CardRetryCallback(StringUtil.wrap(this)), card, this.state), true, true);
    }
    private void onCardDeclined() {
        pendingCard.setAccepted(false);
        clearCardRef();
    }
    private void onCardFailed() {
        pendingCard.setAccepted(false);
        clearCardRef();
    }
    private void onCardUpdate(Node json) {
        GroupJsonReader.readTicketCreatedTime(state, json);
        pendingCard.setAccepted(true);
    }

    // Sends the card ticket query; the ticket is expired when it completes.
    public void startAccept() {
        // startAccept re-reads the ticket so stopTicket expires the record's current ticket on
        // both success and failure.
        this.ticket = (com.briroto.android.request.Ticket)this.state.getPoint();
        this.session.getEventDispatcher().applyOptions(new CardTicketGetRequest(new CardReloadCallback(StringUtil.wrap(this)), this.card), true, true);
    }

    // Expires the ticket, if any.
    private void stopTicket() {
        // A task made with the second constructor may have no ticket until startAccept runs.
        if (null != this.ticket) {
            this.ticket.cancel();
        }
    }
    private void onFailure() {
        stopTicket();
    }

    /**
     * This constructor leaves card unset; only loadCard and its helpers may be used on such an
     * instance.
     */
    public CardLoadTask(BrirotoSession session, ShareSink cardRef, UserSink state) {
        this.session = session;
        this.cardRef = cardRef;
        this.state = state;
    }

    // Loads the card and updates the reference record.
    public void loadCard() {
        // For the local user the card comes from the ticket store by key; others are looked up by
        // invite code or awaited.
        if (this.cardRef.isSelf()) {
            loadFromCache();
        }
        else {
            loadFromServer();
        }
    }
    private void loadFromCache() {
        Share card = (Share)this.session.getMessageManager().getTicketById(this.state.getKey());
        // A cache miss does nothing; no event fires.
        if (null != card) {
            onCardReady(card);
        }
    }
    private void loadFromServer() {
        // Check if the card has already been loaded.
        String id = this.state.getUrl();
        Share card = (Share)this.session.getUserManager().findTicket(id);
        if (null != card) {
            onCardReady(card);
        }
        else {
            // Otherwise wait for the ticket to arrive.
            Container container = this.session.createContainer(id, 1);
            if (null != container) {
                // Attach a listener that waits for the matching ticket.
                CardLoadListener listener = new CardLoadListener(StringUtil.wrap(this), id);
                container.addListener(listener);
                session.addListener(listener);
            }
        }
    }

    // Listener on the ticket's invite state.
    private static class CardLoadStatusListener implements EventListener {
        public CardLoadStatusListener(CardLoadTask owner) {
            this.owner = owner;
        }

        @Override
        public void onEvent(Briroto platform, int eventType, int what, Object obj) {
            if (4 == eventType) {
                // Flags 0x110000 are tested before 0x1000, so an event carrying both counts as a
                // decline.
                if (0 != (what & 0x110000)) {
                    this.owner.onCardDeclined();
                    this.owner.ticket.removeListener(StringUtil.wrap(this));
                }
                else if (0 != (what & 0x1000)) {
                    // Post the ticket to the card.
                    this.owner.onCardAccepted();
                    this.owner.ticket.removeListener(StringUtil.wrap(this));
                }
            }
        }

        private CardLoadTask owner;
    }

    // Listens for card state to determine when the card is ready.
    private static class CardLoadListener implements EventListener {
        public CardLoadListener(CardLoadTask owner, String id) {
            this.owner = owner;
            this.id = id;
        }

        @Override
        public void onEvent(Briroto platform, int eventType, int what, Object obj) {
            if (1 == eventType) {
                if (0 != (what & 0x400000)) {
                    // Check whether the arrived ticket matches the request.
                    Participant participant = (Participant)obj;
                    Share card = (Share)participant.getTicket();
                    if (StringUtil.isEqual(card.getCode(), this.id)) {
                        // Configure the ticket and add it.
                        card.setHidden(true);
                        card.setName(this.owner.state.getCaption());
                        ((BrirotoSession)platform).addShare((com.briroto.android.api.Share)card);

                        // Process the load.
                        this.owner.onCardReady(card);
                        platform.removeListener(StringUtil.wrap(this));

                        // Poll again shortly.
                        ((BrirotoSession)platform).getEventDispatcher().setMode(5000);
                    }
                }
            }
            else if (2 == eventType) {
                if (0 != (what & 2)) {
                    this.owner.clearCardRef();
                    platform.removeListener(StringUtil.wrap(this));
                }
            }
        }

        private CardLoadTask owner;
        private String id;
    }

    // Callback when the card ticket response has been received.
    private static class CardReloadCallback extends ChangeListener<CardLoadTask> {
        public CardReloadCallback(CardLoadTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
            this.target.stopTicket();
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

    // Callback when the ticket post response has been received.
    private static class CardRetryCallback extends ChangeListener<CardLoadTask> {
        public CardRetryCallback(CardLoadTask owner) {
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

    // Called when the card has become ready.
    private void onCardReady(Share card) {
        this.state.setCard(card);
        // Same ready event as the join task, but with flag 4 instead of 64.
        this.cardRef.dispatchEvent(this.session, 24, 4, this.cardRef);
    }

    // Invite added to the ticket.
    private Invite pendingCard;

    // Ticket that carries the status.
    private com.briroto.android.request.Ticket ticket;

    // Reference information for the card and ticket.
    private ShareSink cardRef;
    private UserSink state;
}
