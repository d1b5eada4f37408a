package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Sends a delete invite request.
 *
 * @private
 */
class DeleteInviteTask extends CardListenerBase {
    /**
     * Invite being deleted
     */
    private TicketBuilder invite;

    /**
     * Cached invite state
     */
    private ParticipantSink state;

    /**
     * State before the deletion started
     */
    private int previousState;

    /**
     * Create new delete invite task.
     *
     * @param session       Session we work with.
     * @param card          Card the invite belongs to.
     * @param invite        Card with invite data
     */
    public DeleteInviteTask(BrirotoSession session, AccountSink card, TicketBuilder invite) {
        // Set up
        this.session = session;
        this.card = card;
        this.invite = invite;
        this.state = (ParticipantSink)invite.getTicketRef();
    }

    /**
     * Send the request.
     */
    public void start() {
        // Kick off a request
        this.previousState = this.state.getStatus();
        this.state.setStatus(5);
        this.session.getEventDispatcher().applyOptions(new DeleteInviteRequest(
            new DeleteInviteListener(StringUtil.wrap(this)),
            this.card,
            this.invite
        ), true, true);
    }

    /**
     * Invite has been deleted.
     */
    private void handleRemoved() {
        // Success.
        ParticipantSink state = this.state;
        state.setStatus(6);
        // The invite is dropped from the card only after the server confirms the delete.
        this.card.removeTicket(this.invite);
    }

    /**
     * Restore the state and update the card.
     */
    private void retry() {
        ParticipantSink state = this.state;
        state.setStatus(this.previousState);
        // After restoring the state, the card is refreshed from the server to resync.
        new CardUpdateTask(this.session, this.card, false, true, false).start();
    }

    /**
     * Delete invite request.
     *
     * @private
     */
    private static class DeleteInviteRequest extends PoiRequest {
        /**
         * Owner card
         */
        private AccountSink card;

        /**
         * Invite being deleted
         */
        private TicketBuilder invite;

        /**
         * @param listener  Object that will listen for the results.
         * @param card      Card being manipulated.
         * @param invite    Invite to be deleted
         */
        public DeleteInviteRequest(PoiRequestListener listener, AccountSink card, TicketBuilder invite) {
            this._listener = listener;
            this.card = card;
            this.invite = invite;
        }

        /**
         * @return True
         */
        @Override
        public boolean buildPath(StringBuilder parts) {
            parts.append("cards/");
            parts.append(this.card.getId());
            parts.append("/invites/");
            parts.append(this.invite.remove());
            parts.append("?activity=true");
            return true;
        }

        /**
         * @return Type of request
         */
        @Override
        public int getMethod() {
            // The method code 4 is used only here, for the delete.
            return 4;
        }
    }

    /**
     * Listens for the delete result.
     *
     * @private
     */
    private static class DeleteInviteListener extends ChangeListener<DeleteInviteTask> {
        /**
         * @param target Task we are working for
         */
        public DeleteInviteListener(DeleteInviteTask target) {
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
            // Any successful response counts as deleted; its contents are not checked.
            target.handleRemoved();
        }

        /**
         * Delete request failed.
         *
         * @param request   Request that finished
         * @param error     Description of error
         */
        @Override
        public void onError(PoiRequest request, String error) {
            // Verify type of error
            if (error.equals("invalid_access")) {
                // Disconnect session
                target.deactivate();
            } else {
                // Generic failure
                target.retry();
            }
        }
    }
}
