package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Sends a card state update with accepted, declined and flagged values, then reads the returned
 * group into the card.
 */
class CardUpdateTask extends CardListenerBase {
    public CardUpdateTask(BrirotoSession m, AccountSink card) {
        session = m;
        this.card = card;
        // The short constructor sends all three flags as false.
        this.accepted = false;
        this.declined = false;
        this.flagged = false;
    }
    public CardUpdateTask(BrirotoSession m, AccountSink card, boolean accepted, boolean declined, boolean flagged) {
        session = m;
        this.card = card;
        this.accepted = accepted;
        this.declined = declined;
        this.flagged = flagged;
    }

    public interface CardUpdateObserver extends Identity {
        void onCardUpdated(AccountSink card);
    }

    public void setListener(CardUpdateObserver listener) {
        this.listener = listener;
    }

    public void start() {
        session.getEventDispatcher().applyOptions(new CardStateRequest(new CardUpdateCallback(StringUtil.wrap(this)), card.getId(), this.accepted, this.declined, this.flagged), true, true);
    }

    private void onCardUpdate(Node json) {
        // Read the card data from the response.
        GroupJsonReader.readGroup(card, json);

        // Provides notification that card data has been updated.
        CardUpdateObserver listener = this.listener;
        if (listener != null) {
            listener.onCardUpdated(card);
        }
    }

    private static class CardUpdateCallback extends ChangeListener<CardUpdateTask> {
        public CardUpdateCallback(CardUpdateTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
            this.target.onCardUpdate(json);
        }
        @Override
        public void onError(PoiRequest request, String e) {
            // Other errors are dropped: the card is left unchanged and the observer is not told.
            if (e.equals("invalid_access")) {
                this.target.deactivate();
            }
        }
    }

    private CardUpdateObserver listener;
    private boolean accepted;
    private boolean declined;
    private boolean flagged;
}
