/*
 * Unlinks one linked account by sending method 2 to users/self/linked_accounts/<encoded
 * id>/unlink, and reports the result to the session manager. The report is a state change on a
 * fresh PointSinkImpl that carries the account id. ResponseHolder, installed as the handler in the
 * constructor and again in reset, supplies result, error and errorDetail to processResponse.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

class UnlinkAccountRequest extends Request2
{
    //-------------------------------------------------------
    // Members
    //-------------------------------------------------------

    private BrirotoSession m_session;

    private PointSink m_account;

    private String m_accountId;

    protected ResponseHolder m_response;

    //-------------------------------------------------------
    // UnlinkAccountRequest
    //-------------------------------------------------------

    public UnlinkAccountRequest(BrirotoSession session, PointSink account)
    {
        m_session = session;
        m_account = account;
        // The id is captured once and URL-encoded into the path, while processResponse reads it
        // from the account again for the delta.
        m_accountId = m_account.getId();
        m_response = new ResponseHolder();
        handler = m_response;
    }

    //-------------------------------------------------------
    // Hooks
    //-------------------------------------------------------

    //.........................................................
    // Base Implementation
    //.........................................................

    @Override
    public boolean appendPath(StringBuilder buffer)
    {
        buffer.append("users/self/linked_accounts/");
        buffer.append(StringUtil.urlEncode(m_accountId));
        buffer.append("/unlink");

        // Returns false, as FavoritesUpdateRequest does when it appends no query string.
        return false;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }
    @Override
    public boolean processResponse()
    {
        PointListSink accounts = m_session.getSessionManagerImpl();

        PointSink delta = new PointSinkImpl(m_account.getId());

        boolean result;
        // On ok the delta gets state 5 and goes to onAccountCancelled, and the method returns
        // true. Any other result gives state 6, an ErrorInfo with code 2 for invalid_argument or 1
        // for any other error, and onAccountExpired, and the method returns false. For example, an
        // invalid_argument failure with detail d yields ErrorInfo(2, invalid_argument, d).
        if (m_response.result.equals("ok"))
        {
            delta.setState(5);
            accounts.onAccountCancelled(m_account, delta);
            result = true;
        }
        else
        {
            delta.setState(6);

            if (m_response.error.equals("invalid_argument"))
            {
                delta.setError(new ErrorInfo(2, m_response.error, m_response.errorDetail));
            }
            else
            {
                delta.setError(new ErrorInfo(1, m_response.error, m_response.errorDetail));
            }
            accounts.onAccountExpired(m_account, delta);

            result = false;
        }

        return result;
    }

    @Override
    public void reset()
    {
        // A fresh holder keeps result and error from an earlier attempt out of the next
        // processResponse.
        m_response = new ResponseHolder();
        handler = m_response;
    }
}
