package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Accepts an invite into a card.
 *
 * @private
 */
class AcceptInviteTask extends CardListenerBase {
    /**
     * New object
     *
     * @param session   Briroto session we are working with
     * @param card      Card we are looking at
     *
     */
    public AcceptInviteTask(BrirotoSession session, AccountSink card) {
        this.session = session;
        this.card = card;
    }

    /**
     * Initiates update.
     */
    public void start() {
        // Start request
        this.card.setChannel(8);
        // The card id is always null here, so the accept request never carries a body.
        this.session.getEventDispatcher().applyOptions(new AcceptInviteRequest(
            new AcceptInviteListener(StringUtil.wrap(this)),
            this.card.getLabel(),
            null
        ), true, true);
    }

    /**
     * Handle card callback.
     *
     * @param response  New card data from server
     */
    private void handleCard(Node response) {
        // Update record
        this.card.setChannel(16);

        // Read card data
        GroupJsonReader.readGroup(this.card, response);
    }

    /**
     * Move card to the error state and store it.
     */
    private void handleFailure() {
        // Update record
        this.card.setChannel(128);

        // Store
        this.session.getGroupProvider().isAllowed(this.card);
    }

    /**
     * Listens for the accept result.
     */
    private static class AcceptInviteListener extends ChangeListener<AcceptInviteTask> {
        /**
         * @param target Invite accept operation we will be listening to
         */
        public AcceptInviteListener(AcceptInviteTask target) {
            setTarget(target);
        }

        /**
         * HTTP request finished successfully
         *
         * @param request   Request that finished
         * @param response  Node containing the response
         */
        @Override
        public void onResult(PoiRequest request, Node response) {
            // Verify we have a card
            String type = response.getString(StringUtil.literal("type"));
            // Any type other than "card", or no "type" field, counts as failure.
            if ("card".equals(type)) {
                // Let target handle internals
                target.handleCard(response);
            } else {
                // On failure the card is stored; on success it is only updated in place.
                target.handleFailure();
            }
        }

        /**
         * Accept request failed.
         *
         * @param request   Request that finished
         * @param error     Description of error
         */
        @Override
        public void onError(PoiRequest request, String error) {
            // Let target handle internals
            target.handleFailure();
        }
    }
}
