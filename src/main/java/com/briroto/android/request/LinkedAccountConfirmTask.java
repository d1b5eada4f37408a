/*
 * Confirms a linked account for the current user by sending the given payload as JSON to
 * users/self/linked_accounts/{id}/confirm with the device locale and region in the query. onResult
 * reports the outcome to the account type's event source as event 20: status 1 with the payload on
 * success, or status 2 with an ErrorInfo otherwise.
 */
package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Node;

class LinkedAccountConfirmTask extends BaseRequest
{
    protected BrirotoSession app;
    protected EventSourceWrapper accountType;
    protected String accountId;
    protected Node payload;
    protected ResponseHolder responseHolder;
    protected String cachedBody;

    public LinkedAccountConfirmTask(BrirotoSession app, EventSourceWrapper accountType, String accountId, Node payload)
    {
        // Initialize.
        this.app = app;
        this.accountType = accountType;
        this.accountId = accountId;
        this.payload = payload;
        responseHolder = new ResponseHolder();
        response = responseHolder;
    }
    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("users/self/linked_accounts/");
        // Only the account id is URL-encoded; locale and region are appended as DeviceInfo returns
        // them.
        output.append(StringUtil.urlEncode(accountId));
        output.append("/confirm");
        output.append("?locale=");
        output.append(DeviceInfo.getLocale());
        output.append("&region=");
        output.append(DeviceInfo.getRegion());
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getBody()
    {
        String result;
        // The JSON is built once and reused on later calls, including after reset, which does not
        // clear it; an empty serialization is rebuilt on each call.
        if (!StringUtil.isEmpty(cachedBody))
        {
            result = cachedBody;
        }
        else
        {
            cachedBody = JsonUtil.toJson(payload);
            result = cachedBody;
        }
        return result;
    }

    @Override
    public boolean onResult()
    {
        boolean success;
        if (responseHolder.result.equals("ok"))
        {
            // Notify the listener if necessary.
            accountType.onEvent(app, 20, 1, payload);
            success = true;
        }
        else
        {
            ErrorInfo error;
            // "invalid_argument" maps to ErrorInfo code 2 and every other error to code 1; both
            // carry the error, its detail and the original payload.
            if (responseHolder.sender.equals("invalid_argument"))
            {
                error = new ErrorInfo(2, responseHolder.sender, responseHolder.tag, payload);
            }
            else
            {
                error = new ErrorInfo(1, responseHolder.sender, responseHolder.tag, payload);
            }
            // Notify the listener if necessary.
            accountType.onEvent(app, 20, 2, error);
            success = false;
        }
        return success;
    }

    @Override
    public void reset()
    {
        // Initialize.
        responseHolder = new ResponseHolder();
        response = responseHolder;
    }
}
