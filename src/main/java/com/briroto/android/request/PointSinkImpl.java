package com.briroto.android.request;

import com.briroto.android.api.BrirotoContext;
import com.briroto.android.api.Message2;

/**
 * A linked account as the linked accounts manager and its requests hold it. The id and the name
 * both start as the account key ("facebook", "twitter", ...); the server's "type" and "id" fields
 * overwrite them when AccountJsonHandler parses one. The state is the account kind (1 being added,
 * 2 active, 4 unlinking, 7 refreshing), the flags its status (1 verified) and the message its error.
 */
class PointSinkImpl extends AccountInfoImpl implements PointSink
{
    public PointSinkImpl(String key)
    {
        super(key);
        setId(key);
    }

    public int getState()
    {
        return getKind();
    }

    public void setState(int state)
    {
        setKind(state);
    }

    public int getFlags()
    {
        return getStatus();
    }

    public void setFlags(int flags)
    {
        setStatus(flags);
    }

    public Message2 getMessage()
    {
        return getError();
    }

    public void setMessage(Message2 message)
    {
        setError(message);
    }

    public void applyUpdate(PointSink update)
    {
        mergeFrom((AccountInfoImpl)update);
    }

    public void setType(int type)
    {
        _type = type;
    }

    public void setContext(BrirotoContext context)
    {
        _context = context;
    }

    public void setPoint(PointSink point)
    {
        _point = point;
    }

    public void setCode(String code)
    {
        _code = code;
    }

    public void setIndex(int index)
    {
        _index = index;
    }

    public int getX()
    {
        return _index;
    }

    public int getY()
    {
        return _type;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    public String getUrl()
    {
        return _url;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getTitle()
    {
        return _title;
    }

    public int getCount()
    {
        return (null != _point) ? 1 : 0;
    }

    private int _type;
    private int _index;
    private String _code;
    private String _url;
    private String _title;
    private PointSink _point;
    private BrirotoContext _context;
}
