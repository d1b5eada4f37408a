package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.api.Request;
import com.briroto.android.core.Resource;

/**
 * Answers the requests whose url names this transport's prefix as its scheme, such as
 * "person://42/avatar" for the person prefix.
 */
abstract class Transport implements ActionSink
{
    private String _prefix;

    protected void setPrefix(String prefix)
    {
        _prefix = prefix;
    }

    public String getPrefix()
    {
        return _prefix;
    }

    public abstract Identity fetch(Request request);

    /** A transport serves the requests whose scheme is its prefix. */
    @Override
    public boolean isAvailable(ActionTarget target)
    {
        return (null != target) && com.briroto.android.hal.StringUtil.isEqual(_prefix, target.getScheme());
    }

    @Override
    public Identity getIdentity(ActionTarget target)
    {
        return fetch(target);
    }

    /** A transport keeps no per-request state. */
    @Override
    public void reset()
    {
    }
}
