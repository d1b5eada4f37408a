package com.briroto.android.request;

import com.briroto.android.api.Participant2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Sends activity and acknowledge requests for a card; only the acknowledge response is applied
 * locally.
 */
class CardActivityTask extends CardListenerBase {
    public CardActivityTask(BrirotoSession m, AccountSink card) {
        this.taskSession = m;
        this.cardRef = card;
    }

    // Sends the card activity request to the server.
    public void loadActivity() {
        // The card name becomes the request body.
        taskSession.getEventDispatcher().applyOptions(new CardActivityRequest(new CardActivityLoadCallback(StringUtil.wrap(this)), this.cardRef, this.cardRef.getName()), true, true);
    }

    // Acknowledges the card state on the server.
    public void loadAcknowledge() {
        taskSession.getEventDispatcher().applyOptions(new CardAcknowledgeRequest(new CardActivityCallback(StringUtil.wrap(this)), this.cardRef), true, true);
    }

    // Reads the response into the owner's member state.
    private void onActivityLoaded(Node root) {
        Participant2 participant = cardRef.getOwner();
        // A card without an owner discards the acknowledge response.
        if (null != participant) {
            // Assumes member state is a TicketSink.
            TicketSink sink = (TicketSink)participant.getLocationRecord();
            GroupJsonReader.readMemberState(sink, root);
        }
    }

    // Callback when the acknowledge response has been received.
    private static class CardActivityCallback extends ChangeListener<CardActivityTask> {
        public CardActivityCallback(CardActivityTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
            this.target.onActivityLoaded(json);
        }
        @Override
        public void onError(PoiRequest request, String e) {
            if (e.equals("invalid_access")) {
                this.target.deactivate();
            }
        }
    }

    // Callback when card/activity has been received.
    private static class CardActivityLoadCallback extends ChangeListener<CardActivityTask> {
        public CardActivityLoadCallback(CardActivityTask owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
        }
        @Override
        public void onError(PoiRequest request, String e) {
            if (e.equals("invalid_access")) {
                this.target.deactivate();
            }
        }
    }

    private BrirotoSession taskSession;
    private AccountSink cardRef;
}
