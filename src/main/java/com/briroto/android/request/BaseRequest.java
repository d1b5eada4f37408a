/*
 * Default Request in which nearly every overridable method forwards to the next in a chain ending
 * in a fixed default, so a subclass overrides whichever link suits it: the body chain ends in
 * eventName returning null, the method chain in priority returning KIND_NONE, the URL chain in
 * buildPath appending nothing, processing in comparing the result with "ok", and cancel in
 * resetState. Parsed reply data lives in the shared response record, whose author, sender and tag
 * fields back getResult, getErrorText and getErrorDetail.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonHandler;
import com.briroto.android.b.json.JsonStateStack;

abstract class BaseRequest implements Request
{
    //  Public class methods.
    public static String buildUrl(boolean secure, String method, Request request)
    {
        StringBuilder url = new StringBuilder(256);
        appendUrl(url, secure, method, request);
        return url.toString();
    }

    /**
     * Writes scheme and method (both skipped when method is null), then the request's own path and
     * query, and returns whether a '?' is now present. If the request writes "invites/7?a=1" and
     * returns true, the next parameter is "&warnings=true"; had it returned false, it would start
     * with '?'.
     */
    public static boolean appendUrl(StringBuilder url, boolean secure, String method, Request request)
    {
        // Build base url.
        if (method != null)
        {
            url.append(secure ? Config2.getSecureScheme() : Config2.getScheme());
            url.append(method);
        }
        // The returned flag decides the separator for any parameter appended after the request's
        // part.
        boolean alreadyHasParams = request.appendUrl(url);

        // Ask the server for warnings when the log level is 2 or lower.
        if (Logger2.getEffectiveLevel() <= 2)
        {
            // Add warnings=true url parameter
            url.append((alreadyHasParams) ? '&' : '?');
            url.append("warnings=true");
            alreadyHasParams = true;
        }
        return alreadyHasParams;
    }

    //  Public methods.
    @Override
    public boolean isPersistent()
    {
        // isPersistent, canQueue and isEnabled chain to a false default, so a request is
        // persistent only if a subclass overrides one of them.
        return canQueue();
    }

    public boolean canQueue()
    {
        return isEnabled();
    }

    public boolean isEnabled()
    {
        return false;
    }

    public boolean isSecure()
    {
        return false;
    }

    @Override
    public String getBody()
    {
        // Each link down to eventName forwards unchanged; with no override the body is null.
        return getPayload();
    }

    public String getPayload()
    {
        return buildBody();
    }

    public String buildBody()
    {
        return getPostData();
    }

    public String getPostData()
    {
        return eventName();
    }

    /**
     * The JSON body, built by subclasses that send one.
     */
    public String eventName()
    {
        return null;
    }

    @Override
    public int getMethod()
    {
        // Each link down to priority forwards unchanged; overriding getMethod, as the subclasses
        // shown do, bypasses the rest.
        return getRequestType();
    }

    public int getRequestType()
    {
        return getRequestMethod();
    }

    public int getRequestMethod()
    {
        return priority();
    }

    /**
     * The HTTP method kind: KIND_NONE lets the body decide between GET and POST.
     */
    public int priority()
    {
        return KIND_NONE;
    }

    @Override
    public boolean appendUrl(StringBuilder url)
    {
        // The chain ends at buildPath, which appends nothing and returns false.
        return appendUrlParams(url);
    }

    public boolean appendUrlParams(StringBuilder url)
    {
        return appendPath(url);
    }

    public boolean appendPath(StringBuilder url)
    {
        return buildUrl(url);
    }

    public boolean buildUrl(StringBuilder url)
    {
        return appendQuery(url);
    }

    public boolean appendQuery(StringBuilder url)
    {
        return buildPath(url);
    }

    /**
     * Appends the request's path and query; returns whether a '?' was written.
     */
    public boolean buildPath(StringBuilder url)
    {
        return false;
    }

    @Override
    public String getPath()
    {
        // Uses the instance appendUrl only, so the result has no scheme, method or warnings
        // parameter.
        StringBuilder path = new StringBuilder(128);
        appendUrl(path);
        return path.toString();
    }

    /**
     * Calls getBody, so a subclass that builds its body on demand does that work here too.
     */
    @Override
    public String getContentType()
    {
        // A body is always sent as JSON.
        return (null == getBody()) ? null : "application/json";
    }

    @Override
    public long getTimeout()
    {
        // No timeout of its own: the transport's retry policy applies.
        return 0;
    }

    @Override
    public boolean process()
    {
        return handleResponse();
    }

    public boolean handleResponse()
    {
        return processResponse();
    }

    public boolean processResponse()
    {
        return onResult();
    }

    public boolean onResult()
    {
        return isSucceeded();
    }

    public boolean isSucceeded()
    {
        // Comparing from the literal side makes a null result count as failure instead of
        // throwing.
        return "ok".equals(getResult());
    }

    @Override
    public void cancel()
    {
        reset();
    }

    /**
     * Drops what was parsed so far, so a retry starts from a fresh response.
     */
    public void reset()
    {
        resetResponse();
    }

    public void resetResponse()
    {
        resetState();
    }

    public void resetState()
    {
        // A fresh record keeps nothing parsed by an earlier attempt; the status code is cleared
        // with it.
        response = new ResponseHolder();
        statusCode = 0;
    }

    @Override
    public boolean isAuthRequired()
    {
        return true;
    }

    @Override
    public void setStatusCode(long code)
    {
        statusCode = code;
    }

    @Override
    public long getStatusCode()
    {
        return statusCode;
    }

    @Override
    public JsonHandler createHandler(JsonStateStack stack)
    {           
        // The parser stack is stored on the response, which is then returned as the handler, so
        // the record parses its own reply and the getters below read that same object.
        response.payload = stack;
        if (response instanceof Response2)
        {
            // Response2's parsers push their sub-handlers on the same stack under this name.
            ((Response2) response).stack = stack;
        }
        return response;
    }
    
    @Override
    public boolean shouldRetry(boolean read, int type)
    {
        return true;
    }

    @Override
    public int compareWith(Request inputJob)
    {
        // getPriority returns 0, so by default every request compares equal.
        return getPriority(inputJob);
    }

    public int getPriority(Request inputJob)
    {
        return 0;
    }

    @Override
    public long getTime()
    {
        // Time parsed from the reply, distinct from the timestamp field set by adjustTime and
        // returned by getStartTime.
        return response.timestamp;
    }
    
    @Override
    public String getResult()
    {
        return response.author;
    }
    
    @Override
    public void adjustTime(long stamp)
    {
        timestamp = stamp;
    }
    
    @Override
    public long getStartTime()
    {
        return timestamp;
    }

    @Override
    public String getErrorText()
    {
        return response.sender;
    }

    @Override
    public String getErrorDetail()
    {
        return response.tag;
    }

    //  Public members.
    public MessageRecord response;
    public long timestamp;
    public long statusCode;
    /**
     * KIND_NONE is what priority returns; the subclasses shown return KIND_TWO from getMethod.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int MAX_COUNT = 1000000;
    public static final int MAX_PERCENT = 100;
    public static final int DEFAULT_LIMIT = 8;
    public static final int FLAG_MASK = 0x0FFFFFFF;
}
