package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Sends an invite.
 *
 * @private
 */
class InviteSyncTask extends CardListenerBase {
    /**
     * Invite being created
     */
    private TicketBuilder invite;

    /**
     * Cached invite state
     */
    private ParticipantSink cardState;

    /**
     * True if the server sends the invite notification
     */
    private boolean isInviteCard;

    /**
     * Create new invite task.
     *
     * @param session       Session we work with.
     * @param card          Card the invite is being added to.
     * @param target        Card with invite data
     */
    public InviteSyncTask(BrirotoSession session, AccountSink card, TicketBuilder target) {
        // Set up
        this.session = session;
        this.card = card;
        this.invite = target;
        // This cast assumes the invite reference is a ParticipantSink.
        this.cardState = (ParticipantSink)target.getTicketRef();
    }

    /**
     * Send the request.
     */
    public void start() {
        // Only create the invite if it has no identifier yet and has not been started
        TicketBuilder invite = this.invite;
        ParticipantSink cardState = this.cardState;
        // The guard makes start idempotent. After the first call the state is 1, so a repeated
        // call posts nothing.
        if (StringUtil.isEmpty(invite.remove()) && (null != cardState) &&
            (0 == cardState.getStatus())) {
            // Update state
            updateState();
            // isInviteCard is set in updateState before the request is built, because the request
            // reads it.
            cardState.setStatus(1);

            // Kick off a request
            this.session.getEventDispatcher().applyOptions(new CreateInviteRequest(
                new InviteSyncListener(StringUtil.wrap(this)),
                this.card,
                this.invite,
                this.isInviteCard
            ), true, true);
        }
    }

    /**
     * Decides whether the server sends the invite.
     */
    private void updateState() {
        int state = this.cardState.getType();
        switch (state) {
        // Type 3 depends on the session's permission; every other type depends only on the type
        // value.
        case 3:
            this.isInviteCard = Invitation.isAllowedFor(this.session);
            break;

        default:
            this.isInviteCard = Invitation.isSupportedType(state);
            break;
        }
    }

    /**
     * Invite we requested has been created.
     *
     * @param response  Server response
     */
    private void handleInvite(Node response) {
        // Read the invite
        TicketBuilder invite = this.invite;
        GroupJsonReader.readInvite(invite, response);

        // Server sends the invite itself
        if (this.isInviteCard) {
            this.cardState.setStatus(4);
            invite.onEvent(this.session, 25, 2, invite);
        } else {
            // Create a state machine to send the invite from the client
            TicketSendRequest.SendStateMachine machine = new TicketSendRequest.SendStateMachine(
                this.session,
                null,
                this.cardState,
                invite,
                25,
                1,
                2,
                4
            );

            // Send message
            machine.run();
        }
    }

    /**
     * Invited person is already a member.
     *
     * @param response  Server response
     */
    private void handleMember(Node response) {
        // The invitee is already a member, so the invite is marked done, removed, and replaced by
        // a member read from the response.
        ParticipantSink cardState = this.cardState;
        cardState.setStatus(4);

        TicketBuilder invite = this.invite;
        invite.onEvent(this.session, 25, 2, invite);

        // Drop the invite
        this.card.removeTicket(invite);

        // Add the member instead
        ShareSink account = ModelFactory.createAccountSet();
        GroupJsonReader.readMember(account, response);
        this.card.addShare(account);
    }

    /**
     * Invite creation failed.
     */
    private void handleNotFound() {
        // Failure.
        ParticipantSink cardState = this.cardState;
        cardState.setStatus(7);

        TicketBuilder invite = this.invite;
        invite.onEvent(this.session, 25, 4, invite);
        this.card.removeTicket(invite);
    }

    /**
     * Invalid session token.
     */
    private void handleInvalidAccess() {
        // Failure.
        ParticipantSink cardState = this.cardState;
        cardState.setStatus(7);

        TicketBuilder invite = this.invite;
        invite.onEvent(this.session, 25, 4, invite);
        deactivate();
    }

    /**
     * Listens for the invite creation result.
     */
    private static class InviteSyncListener extends ChangeListener<InviteSyncTask> {
        /**
         * @param target Task to update
         */
        public InviteSyncListener(InviteSyncTask target) {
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
            // Check what we got back
            String type = response.getString(StringUtil.literal("type"));
            // A missing or unknown type is handled as not found.
            if ("card_invite".equals(type)) {
                // Handle new invite
                target.handleInvite(response);
            } else if ("card_member".equals(type)) {
                // Handle new member
                target.handleMember(response);
            } else {
                target.handleNotFound();
            }
        }

        /**
         * Invite creation failed.
         *
         * @param request   Request that finished
         * @param error     Description of error
         */
        @Override
        public void onError(PoiRequest request, String error) {
            // Verify type of error
            if (error.equals("invalid_access")) {
                // Disconnect session
                target.handleInvalidAccess();
            } else {
                // Generic failure
                target.handleNotFound();
            }
        }
    }
}
