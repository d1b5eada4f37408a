/*
 * Refreshes one linked account. appendPath builds users/self/linked_accounts/<url-encoded
 * key>/refresh and getMethod returns 2. On an "ok" reply that includes an account, onResponse
 * hands the new account to the session manager's onAccountReset. Otherwise it dispatches a
 * PointSinkImpl carrying the account key, a state and an ErrorInfo mapped from the error string
 * through onAccountUpdated.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Asks the server to refresh a linked account.
 */
class RefreshLinkedAccountRequest extends LinkAccountRequest
{
    public RefreshLinkedAccountRequest(BrirotoSession session, PointSink linkedAccount, Node params)
    {
        // The false flag is passed to LinkAccountRequest as is.
        super(session, linkedAccount, params, false);
    }

    @Override
    public boolean appendPath(StringBuilder builder)
    {
        builder.append("users/self/linked_accounts/");
        builder.append(StringUtil.urlEncode(_key));
        builder.append("/refresh");
        return false;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean onResponse()
    {
        PointListSink linkedAccount = _session.getSessionManagerImpl();

        // Success requires both an author of "ok" and a non-null account, and anything else takes
        // the error path.
        if (_response.author.equals("ok") && (_response.account != null))
        {
            linkedAccount.onAccountReset(_account, _response.account);
            return true;
        }
        else
        {
            PointSink dispatchedObj = new PointSinkImpl(_key);
            // The state is 2 for every error except not_linked, which sets it to 5.
            dispatchedObj.setState(2);
            ErrorInfo error = null;

            // The error strings map to codes as follows: invalid_argument gives 2, not_linked
            // gives 7, link_mismatch gives 5, link_failed gives 4, and any other string gives 1.
            // The sender and tag are passed through unchanged.
            if (_response.sender.equals("invalid_argument"))
            {
                error = new ErrorInfo(2, _response.sender, _response.tag);
            }
            else if (_response.sender.equals("not_linked"))
            {
                dispatchedObj.setState(5);
                error = new ErrorInfo(7, _response.sender, _response.tag);
            }
            else if (_response.sender.equals("link_mismatch"))
            {
                error = new ErrorInfo(5, _response.sender, _response.tag);
            }
            else if (_response.sender.equals("link_failed"))
            {
                error = new ErrorInfo(4, _response.sender, _response.tag);
            }
            else
            {
                error = new ErrorInfo(1, _response.sender, _response.tag);
            }

            dispatchedObj.setError(error);
            linkedAccount.onAccountUpdated(_account, dispatchedObj);
        }

        // The error path returns false after the update has been dispatched.
        return false;
    }
}
