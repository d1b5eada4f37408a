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
     * A null method appends only the request's own parameters, with no base URL.
     */
    public static boolean appendUrl(StringBuilder url, boolean secure, String method, Request request)
    {
        // Build base url.
        if (method != null)
        {
            url.append(secure ? ServerConfig.secureBaseUrl() : ServerConfig.baseUrl());
            url.append(method);
        }
        // The return value says whether a '?' is already present, so the next separator is chosen
        // right.
        boolean alreadyHasParams = request.appendUrlParams(url);

        // Ask the server for warnings when the log level is 2 or lower.
        if (Logger2.getLevel() <= 2)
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
    public boolean isPriority()
    {
        return false;
    }

    @Override
    public String getBody()
    {
        return null;
    }

    @Override
    public int getMethod()
    {
        return KIND_NONE;
    }

    @Override
    public JsonHandler getResponseHandler(JsonStateStack stack)
    {           
        // The shared stack is handed to the response handler so it can pop itself when its object
        // ends.
        response.payload = stack;
        return response;
    }
    
    @Override
    public boolean canComplete(boolean read, int type)
    {
        return true;
    }

    @Override
    public int compareWith(Request inputJob)
    {
        return 0;
    }

    @Override
    public long getTime()
    {
        // Time comes from the parsed response, while getTimestamp returns the value set by the
        // caller.
        return response.timestamp;
    }
    
    @Override
    public String getResult()
    {
        return response.author;
    }
    
    @Override
    public void setTimestamp(long stamp)
    {
        timestamp = stamp;
    }
    
    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String getError()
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
