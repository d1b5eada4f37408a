/*
 * Sets up a TicketSendRequest for a create_request call built from an invite. It sets the
 * listener, the four result codes, the session and the invite's text, and only then calls
 * loadState. appendParams supplies the users/self/create_request path.
 */
package com.briroto.android.request;

/**
 * Sends a create_request call for an invite.
 */
class CreateRequest extends TicketSendRequest
{
    public CreateRequest(BrirotoSession session, Ticket share, ParticipantSink invite)
    {
        super();

        this._listener          = share;
        // The four result codes are distinct powers of two: 4, 2^17, 2^18 and 2^19.
        this._okResultCode      = 4;
        this._pendingResultCode = 131072;
        this._sentResultCode    = 262144;
        this._failResultCode    = 524288;
        this._ticket = null;
        this._requestState = invite;
        this._session = session;

        this._text = invite.getText();
        loadState();
    }

    @Override
    public void appendParams(StringBuilder builder)
    {
        builder.append("users/self/create_request");
    }
}
