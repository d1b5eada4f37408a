/*
 * Sends the leave call for a group, to groups/<id>/leave with method code 2, and then drops the
 * group locally whatever the server answers.
 */
package com.briroto.android.request;

class LeaveGroupRequest extends BaseRequest
{
    private String groupId;
    private ResponseHolder leaveResponse;
    private BrirotoSession session;
    private TicketModel group;

    public LeaveGroupRequest(BrirotoSession session, TicketModel group)
    {
        this.session = session;
        this.group = group;
        groupId = group.getId();

        leaveResponse = new ResponseHolder();
        response = leaveResponse;
    }

    @Override
    public boolean appendPath(StringBuilder url)
    {
        url.append("groups/");
        url.append(groupId);
        url.append("/leave");

        return false;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        boolean rval = true;

        // Both branches remove the group from the session's group sink; only the state differs, 6
        // on "ok" and 9 otherwise. GroupImpl.setState calls refreshReady when the state changes
        // and a session is set. The method always returns true.
        if (leaveResponse.result.equals("ok"))
        {
            group.setState(6);
            TicketGroupSink sink = (TicketGroupSink)session.getGroups();
            sink.removeGroup(group);
        }
        else
        {
            group.setState(9);
            TicketGroupSink sink = (TicketGroupSink)session.getGroups();
            sink.removeGroup(group);
        }

        return rval;
    }

    @Override
    public void reset()
    {
        leaveResponse = new ResponseHolder();
        response = leaveResponse;
    }
}
