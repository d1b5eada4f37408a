package com.briroto.android.request;

import com.briroto.android.api.Message2;

/**
 * A failed request's error: a kind code, the server's error string and detail text, and what the
 * request sent (a code or a node), if anything.
 */
class ErrorInfo implements Message2
{
    public ErrorInfo(int code, String error, String detail)
    {
        this(code, error, detail, null);
    }

    public ErrorInfo(int code, String error, String detail, Object data)
    {
        _code = code;
        _error = error;
        _detail = detail;
        _data = data;
    }

    //
    // Message2 methods
    //

    @Override
    public int getCode()
    {
        return _code;
    }

    @Override
    public String getText()
    {
        return _detail;
    }

    @Override
    public Object getData()
    {
        return _data;
    }

    @Override
    public String getSender()
    {
        return _error;
    }

    private int _code;
    private String _error;
    private String _detail;
    private Object _data;
}
