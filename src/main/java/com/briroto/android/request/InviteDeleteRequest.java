package com.briroto.android.request;

/*package*/ class InviteDeleteRequest extends BaseRequest
{
    //  Constructor.
    public InviteDeleteRequest(BrirotoSession session, Ticket ticket, ParticipantSink requestState)
    {
        // Setup members.
        _session = session;
        _ticket = ticket;
        _requestState = requestState;
        // The request state's code is used as the invite id in the URL path.
        _inviteId = _requestState.getCode();
        // State 5 is set on construction, before the request is even sent.
        _requestState.setStatus(5);

        // Create our response handler.
        _deleteResponse = new ResponseHolder();
        response = _deleteResponse;
    }

    //  Public methods.
    @Override
    public boolean appendUrlParams(StringBuilder url)
    {
        // Build the url.
        url.append("invites/");
        url.append(_inviteId);
        url.append("/delete");
        // No query string is started, so later parameters begin with '?'.
        return false;
    }

    @Override
    public int getMethod()
    {
        return BaseRequest.KIND_TWO;
    }

    @Override
    public boolean processResponse()
    {
        // Successfully deleted?
        boolean success = false;
        if (_deleteResponse.author.equals("ok"))
        {
            _requestState.setStatus(6);
            // The invite is updated only after a successful delete; a failure leaves it in place
            // with state 9.
            _ticket.setEntry(_requestState, true);

            // Let any listeners know that we deleted the ticket.
            success = true;
            // Listeners get event 4 with flag 32768 on success and 65536 on failure.
            _ticket.notifyEvent(_session, 4, 32768, _ticket);
        }
        else
        {
            _requestState.setOwner(new ErrorInfo(1, _deleteResponse.sender, _deleteResponse.tag));
            _requestState.setStatus(9);

            // Let any listeners know that the delete failed.
            _ticket.notifyEvent(_session, 4, 65536, _ticket);
        }
        return success;
    }

    @Override
    public void resetResponse()
    {
        // Get a clean slate for the response.
        _deleteResponse = new ResponseHolder();
        response = _deleteResponse;
    }

    //  Private members.
    private BrirotoSession _session;
    private ParticipantSink _requestState;
    private Ticket _ticket;
    private String _inviteId;
    private ResponseHolder _deleteResponse;
}
