package com.briroto.android.request;

/**
 * Sends a create_request call for an invite.
 */
class CreateRequest extends TicketSendRequest
{
    /**
     * Fills in the result codes the TicketSendRequest base uses; there is no ticket yet, so ticket
     * is null and the invite is the request state.
     */
    public CreateRequest(BrirotoSession session, Ticket share, ParticipantSink invite)
    {
        super();

        this.listener          = share;
        this.okResultCode      = 4;
        this.pendingResultCode = 131072;
        this.sentResultCode    = 262144;
        this.failResultCode    = 524288;
        this.ticket = null;
        this.requestState = invite;
        this.session = session;

        this.text = invite.getText();
        // Must run after requestState and text are set.
        loadState();
    }

    @Override
    public void appendParams(StringBuilder builder)
    {
        builder.append("users/self/create_request");
    }
}
