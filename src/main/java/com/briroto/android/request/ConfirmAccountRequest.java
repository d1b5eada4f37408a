/*
 * Builds and handles a version-2 account confirmation request. appendParams writes the query onto
 * the base path, and handleResponse reports success or an error through the callback.
 * responseHolder and response point at the same holder, set in the constructor and again in reset,
 * so whatever fills response is what handleResponse reads.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.StringUtil;

class ConfirmAccountRequest extends Request2
{
    public ConfirmAccountRequest(
        BrirotoSession session,
        EventSourceWrapper callback,
        String requestType,
        Node extras)
    {
        super();

        // Initialize.
        this.session = session;
        this.callback = callback;
        // The key is read from the session once here, so the query carries the key as it was at
        // construction.
        this.apiKey = session.getApiKey();
        this.requestType = requestType;
        this.extras = extras;

        // Set up the 2.0 response holder class.
        responseHolder = new ResponseHolder();
        response = responseHolder;
    }

    @Override
    public boolean appendParams(StringBuilder builder)
    {
        // Append onto base path.
        builder.append("account/confirm?api_key=");
        // Only the key and the type are URL-encoded; locale and region are appended as DeviceInfo
        // returns them.
        builder.append(StringUtil.urlEncode(apiKey));
        builder.append("&type=");
        builder.append(StringUtil.urlEncode(requestType));
        builder.append("&locale=");
        builder.append(DeviceInfo.getLocale());
        builder.append("&region=");
        builder.append(DeviceInfo.getRegion());
        return true;
    }

    @Override
    public int getApiVersion()
    {
        return 2;
    }

    @Override
    public String getUrl()
    {
        // Generate if not created yet.
        if (!StringUtil.isEmpty(cachedUrl))
        {
            return cachedUrl;
        }
        else
        {
            // Built from the extras JSON on first use and reused afterwards; a null or empty
            // cached value counts as not yet built.
            cachedUrl = JsonUtil.toJson(extras);
            return cachedUrl;
        }
    }

    @Override
    public boolean handleResponse()
    {
        // See if there was an error.
        boolean result;
        // Only a result of exactly "ok" counts as success, which sends event 20 with code 1 and
        // the extras.
        if (responseHolder.result.equals("ok"))
        {
            // Confirmation succeeded.
            callback.onEvent(session, 20, 1, extras);
            result = true;
        }
        else
        {
            // Some kind of error.
            ErrorInfo errorInfo;
            // An "invalid_argument" error gets kind 2 and any other error gets kind 1; either way
            // the callback gets event 20 with code 2.
            if (responseHolder.error.equals("invalid_argument"))
            {
                // Invalid argument.
                errorInfo = new ErrorInfo(2, responseHolder.error, responseHolder.errorDetail, extras);
            }
            else
            {
                // Unknown error.
                errorInfo = new ErrorInfo(1, responseHolder.error, responseHolder.errorDetail, extras);
            }
            callback.onEvent(session, 20, 2, errorInfo);
            result = false;
        }

        return result;
    }

    @Override
    public void reset()
    {
        // A fresh holder, paired again with response, keeps a repeated request from reading the
        // previous reply.
        responseHolder = new ResponseHolder();
        response = responseHolder;
    }

    protected String cachedUrl;
    protected BrirotoSession session;
    protected EventSourceWrapper callback;
    protected String apiKey;
    protected String requestType;
    protected Node extras;
    protected ResponseHolder responseHolder;
}
