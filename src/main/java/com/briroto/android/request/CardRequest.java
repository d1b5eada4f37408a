/*
 * Builds a card request: the path segment "cards", method 2, and a JSON body. The body carries the
 * type id and, only when present, the name, both read from the AccountSink when the request is
 * constructed.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

class CardRequest extends PoiRequest
{
    private String            typeId;
    private String            name;
    private AccountSink       account;

    public CardRequest(PoiRequestListener rq, AccountSink card)
    {
    	// Initialize
        _listener = rq;
        account   = card;
        // The type id comes from account.remove(), called once here, so later changes to the
        // account do not reach this request.
        typeId    = account.remove();
        name      = account.getName();
    }

	@Override
	public boolean appendPath(StringBuilder builder)
	{
		// Append path info for card request
        builder.append("cards");
		
		return false;
	}

	@Override
	public int getMethod()
	{
	    return 2;
	}

	@Override
	public String getBody()
	{
		// Build the body
	    Node node = new Variant(2);

	    node.putString(StringUtil.literal("type_id"), typeId);
		// An empty or missing name leaves the "name" key out of the body entirely.
		if (!StringUtil.isEmpty(name))
		{
		    node.putString(StringUtil.literal("name"), name);
		}

	    return JsonUtil.toJson(node);
	}
}
