/*
 * Reports an invite's delivery result to the server. The URL is built from the invite's code, with
 * status sent when the invite's status was 4 and failed otherwise. The request succeeds only when
 * the response result is ok.
 */
package com.briroto.android.request;

import com.briroto.android.api.Invite;

class InviteStatusRequest extends BaseRequest
{
    public InviteStatusRequest(BrirotoSession session, Invite invite)
    {
        // Initialize
        m_invite = invite;
        // Code and status are read once here, so later changes to the invite do not change the
        // URL.
        m_inviteId = m_invite.getCode();
        m_status = m_invite.getStatus();

        // Set response handler
        m_response = new ResponseHolder();
        response = m_response;
    }

    @Override
    public boolean buildUrl(StringBuilder builder)
    {
        // Append input params
        builder.append("invites/");
        builder.append(m_inviteId);

        builder.append("/update?status=");
        if (4 == m_status)
        {
            builder.append("sent");
        }
        else
        {
            builder.append("failed");
        }

        return true;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        return m_response.result.equals("ok");
    }

    @Override
    public void resetResponse()
    {
        // Set response handler
        m_response = new ResponseHolder();
        response = m_response;
    }

    private String m_inviteId;
    private int m_status;
    private ResponseHolder m_response;
    private Invite m_invite;
}
