package com.briroto.android.request;

import com.briroto.android.b.json.JsonHandler;
import com.briroto.android.b.json.JsonStateStack;

/**
 * Base of the session's server requests: each subclass fills in the URL, the method, the body and
 * how the parsed response is applied, under whichever of the names below it overrides.
 */
abstract class Request2 extends BaseRequest
{
    //  Public methods.
    @Override
    public JsonHandler createHandler(JsonStateStack stack)
    {
        // Subclasses that keep their parser in handler parse into it like those that set response.
        if (null != handler)
        {
            response = handler;
        }
        return super.createHandler(stack);
    }

    @Override
    public boolean buildPath(StringBuilder url)
    {
        return appendParams(url);
    }

    /**
     * Appends the request's path and parameters; returns whether a '?' was written.
     */
    public boolean appendParams(StringBuilder url)
    {
        return false;
    }

    @Override
    public String eventName()
    {
        return getUrl();
    }

    public String getUrl()
    {
        return null;
    }

    @Override
    public int priority()
    {
        return getType();
    }

    public int getType()
    {
        return getPriority();
    }

    public int getPriority()
    {
        return KIND_NONE;
    }

    public int getApiVersion()
    {
        return 1;
    }

    @Override
    public int getPriority(Request other)
    {
        return priorityOf(other);
    }

    public int priorityOf(Request other)
    {
        return matchesRequest(other);
    }

    public int matchesRequest(Request other)
    {
        return (other instanceof BaseRequest) ? isDuplicate((BaseRequest) other) : 0;
    }

    /**
     * Non-zero when other asks the same as this request, 0 for a distinct request.
     */
    public int isDuplicate(BaseRequest other)
    {
        return 0;
    }

    @Override
    public boolean onResult()
    {
        return applyResponse();
    }

    public boolean applyResponse()
    {
        return isOk();
    }

    public boolean isOk()
    {
        return isSuccess();
    }

    public boolean isSuccess()
    {
        return "ok".equals(getResult());
    }

    //  Protected members.
    protected MessageRecord handler;
}
