package com.briroto.android.request;

import com.briroto.android.api.ShareKeys;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

////////////////////////////////////////////////////////////////////////////////
class SetVisibilityPost extends BaseRequest
{
    /**
     * details must be non-null; the location and context values are both
     * URL-encoded.
     */
    public SetVisibilityPost(BrirotoSession provider, Ticket tkt, Node details)
    {
        // Initialize context.
        _session = provider;
        _ticket = tkt;
        _location = details.getString(ShareKeys.location());
        _context = details.getString(ShareKeys.context());

        // Attach specific response handler.
        _res = new ResponseHolder();
        response = _res;
    }

    //--------------------------------------------------------------------
    // Request Overrides
    //--------------------------------------------------------------------

    public boolean appendPath(StringBuilder out)
    {
        out.append("tickets/");
        out.append(_ticket.getId());
        out.append("/set_visibility?location=");
        out.append((null != _location) ? StringUtil.urlEncode(_location) : _location);

        if (null != _context)
        {
            out.append("&context=");
            out.append(StringUtil.urlEncode(_context));
        }

        return true;
    }

    public int getMethod()
    {
        return 2;
    }

    /**
     * Any status other than exactly "ok" counts as failure.
     */
    public boolean isSucceeded()
    {
        return _res.result.equals("ok");
    }

    /**
     * A fresh holder lets the request be resent without stale response data.
     */
    public void resetState()
    {
        // Reset internal state.
        _res = new ResponseHolder();
        response = _res;
    }

    //--------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------

    private BrirotoSession _session;
    private Ticket _ticket;
    private String _location;
    private String _context;
    private ResponseHolder _res;
}
