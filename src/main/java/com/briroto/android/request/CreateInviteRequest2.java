/*
 * Builds the invite request for one group: the constructor copies the group's id and the
 * participant's text, and appendParams writes the path groups/<id>/create_invite.
 */
package com.briroto.android.request;

class CreateInviteRequest2 extends TicketSendRequest
{
    private String groupId;

    public CreateInviteRequest2(BrirotoSession session, TicketModel group, ParticipantSink request)
    {
        _listener = group;
        _okResultCode = 10;
        _pendingResultCode = 2;
        _sentResultCode = 4;
        _failResultCode = 8;
        _requestState = request;
        _session = session;
        // The id is copied once here, so the path keeps it even if the group's id changes later.
        groupId = group.getId();
        _text = request.getText();

        loadState();
    }

    @Override
    public void appendParams(StringBuilder url)
    {
        url.append("groups/");
        url.append(groupId);
        url.append("/create_invite");
    }
}
