package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Asks the server to refresh a linked account.
 */
class RefreshLinkedAccountRequest extends LinkedAccountRequest
{
    public RefreshLinkedAccountRequest(BrirotoSession session, PointSink linkedAccount, Node params)
    {
        // The false flag is passed to LinkedAccountRequest as is.
        super(session, linkedAccount, params, false);
    }

    @Override
    public boolean buildUrl(StringBuilder builder)
    {
        builder.append("users/self/linked_accounts/");
        builder.append(StringUtil.urlEncode(accountType));
        builder.append("/refresh");
        // Returning false here, unlike DeviceRegistrationRequest, which returns true.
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
        PointListSink linkedAccount = (PointListSink) session.getSettings();

        // Success needs both an "ok" status and a data payload; "ok" without data is handled as a
        // failure.
        if (result.status.equals("ok") && (result.data != null))
        {
            linkedAccount.refreshSucceeded(account, result.data);
            return true;
        }
        else
        {
            // The failure object starts in state 2; only "not_linked" changes it, to state 5.
            PointSink dispatchedObj = new LinkedAccountState(account.getType());
            dispatchedObj.setState(2);
            ErrorInfo error = null;

            if (result.error.equals("invalid_argument"))
            {
                error = new ErrorInfo(2, result.error, result.errorDetail);
            }
            else if (result.error.equals("not_linked"))
            {
                dispatchedObj.setState(5);
                error = new ErrorInfo(7, result.error, result.errorDetail);
            }
            else if (result.error.equals("link_mismatch"))
            {
                error = new ErrorInfo(5, result.error, result.errorDetail);
            }
            else if (result.error.equals("link_failed"))
            {
                error = new ErrorInfo(4, result.error, result.errorDetail);
            }
            else
            {
                // Any error string not listed above maps to error code 1.
                error = new ErrorInfo(1, result.error, result.errorDetail);
            }

            dispatchedObj.setError(error);
            linkedAccount.refreshFailed(account, dispatchedObj);
        }

        // Only the success path returns true.
        return false;
    }
}
