package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.StringUtil;

/**
 * Fetches a card invite and handles the result.
 *
 * @private
 */
class CardRequestTask extends CardListenerBase {
    /**
     * Object notified of the result.
     */
    private Container target;

    /**
     * Invite identifier.
     */
    private String cardId;

    /**
     * Request flags.
     */
    private int flags;

    /**
     * Invite data.
     */
    private Invite member;

    /**
     * Create a new card request task.
     *
     * @param session   Session that will fire completion events
     * @param target    Object notified of the result
     * @param id        Invite identifier
     * @param flags     Request flags
     * @param member    Invite data
     */
    public CardRequestTask(BrirotoSession session, Container target, String id, int flags, Invite member) {
        this.session = session;
        this.target = target;
        this.cardId = id;
        this.flags = flags;
        this.member = member;
    }

    /**
     * Send the request.
     */
    public void start() {
        this.session.getEventDispatcher().applyOptions(new InviteRequest(
            new CardRequestListener(StringUtil.wrap(this)),
            this.cardId
        ), true, true);
    }

    /**
     * Card callback.
     *
     * @param response  Response object
     */
    private void handleCard(Node response) {
        // Handle card
        AccountSink card = ModelFactory.createOwnerList();
        card.setChannel(4);
        GroupJsonReader.readGroup(card, response);
        card.setLabel(this.cardId);

        // Dispatch or store
        if ((this.flags & 1) != 0) {
            this.session.dispatchEvent(
                this.session,
                1,
                268435456,
                card
            );
        } else {
            this.session.getProfileManagerImpl().isAllowed(card);
        }

        // Dispatch general success
        this.target.onEvent(
            this.session,
            2,
            1,
            this.cardId
        );
    }

    /**
     * Card request callback.
     *
     * @param response  Response object
     */
    private void handleCardRequest(Node response) {
        // Handle invite request
        TicketBuilder card = ModelFactory.createCardEntry();
        GroupJsonReader.readInvite(card, response);

        // Dispatch event
        this.session.dispatchEvent(
            this.session,
            1,
            536870912,
            card
        );

        // Dispatch general success
        this.target.onEvent(
            this.session,
            2,
            1,
            this.cardId
        );
    }

    /**
     * Failed to retrieve the invite data.
     */
    private void handleFailure() {
        // Dispatch general failure.
        this.target.onEvent(
            this.session,
            2,
            2,
            this.cardId
        );
    }

    /**
     * Listens for the invite data.
     */
    private static class CardRequestListener extends ChangeListener<CardRequestTask> {
        /**
         * @param target Task we are working for
         */
        public CardRequestListener(CardRequestTask target) {
            setTarget(target);
        }

        /**
         * HTTP request finished successfully.
         *
         * @param request   Request that finished
         * @param response  Node containing the response
         */
        @Override
        public void onResult(PoiRequest request, Node response) {
            String type = response.getString(StringUtil.literal("type"));
            if ("card".equals(type)) {
                // Handle card
                target.handleCard(response);
            } else if ("card_request".equals(type)) {
                // Handle card request
                target.handleCardRequest(response);
            } else {
                // Handle failure
                target.handleFailure();
            }
        }

        /**
         * Invite request failed.
         *
         * @param request   Request that finished
         * @param error     Description of error
         */
        @Override
        public void onError(PoiRequest request, String error) {
            // Handle failure
            target.handleFailure();
        }
    }
}
