/*
 * Appends data to one or more tickets: the path is tickets/append_data with an optional ids query,
 * the method is 2, and the body is params as JSON. The body is built once and reused, and the
 * response is read through a ResponseHolder that resetResponse replaces.
 */
package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

class TicketAppendRequest extends Request2
{
	protected BrirotoSession session;
	protected String ticketIds;
	protected Node params;
	protected HashtableMap<String,Node> extraParams;
	protected ResponseHolder responseHolder;
	private String cachedBody;
	
	public TicketAppendRequest(BrirotoSession session, String ticketIds, Node params)
	{
		// Cache off properties
		this.session = session;
		this.ticketIds = ticketIds;
		this.params = params;
		responseHolder = new ResponseHolder();
		// The same holder is exposed as the base class's response, so isSuccess reads what the
		// response handling filled in.
		this.response = responseHolder;
	}

	public TicketAppendRequest(BrirotoSession session, String ticketIds, Node params, HashtableMap<String,Node> extraParams)
	{
		// Cache off properties
		this.session = session;
		this.ticketIds = ticketIds;
		this.params = params;
		this.extraParams = extraParams;
		responseHolder = new ResponseHolder();
		this.response = responseHolder;
	}

	@Override
	public boolean appendPath(StringBuilder builder)
	{
		// Append root path
		builder.append("tickets/append_data");

		// Append ticket ids
		boolean needsTicketIds = !StringUtil.isEmpty(ticketIds);
		if (needsTicketIds)
		{
			builder.append("?ids=");
			builder.append(ticketIds);
		}

		// Returns whether a query string was appended; an empty ticketIds gives the bare path and
		// false.
		return needsTicketIds;
	}

	@Override
	public int getMethod()
	{
		return 2;
	}

	@Override
	public String getBody()
	{
		String body;
		// The JSON body is built once and reused; because the check is isEmpty, an empty cached
		// body is rebuilt on every call.
		if (!StringUtil.isEmpty(cachedBody))
		{
			body = cachedBody;
		}
		else
		{
			// Generate body
	        cachedBody = JsonUtil.toJsonWithCapacity(params, params.count()*128);
	        body = cachedBody;
		}

		return body;
	}

	@Override
	public boolean isSuccess()
	{
		boolean success = false;
		// Only a result of exactly "ok" counts as success.
		if (responseHolder.result.equals("ok"))
		{
			success = true;
	        
			// A successful append also adds flag 4096 to the flags the event dispatcher sends next.
			session.getEventDispatcher().addPendingFlags(4096);
		}

		return success;
	}
	
	@Override
	public void resetResponse()
	{
		// A new holder replaces the old one, so a retried request does not see the previous
		// response.
		responseHolder = new ResponseHolder();
		response = responseHolder;
	}

	@Override	
	public int matchesRequest(Request m)
	{
		int canMerge = 0;
		// Returns 3 only when both requests have equal ticketIds, both carry extraParams, and
		// every key of this request's extraParams is also in the other's. For example, {a} against
		// {a,b} gives 3 but {a,b} against {a} gives 0. A missing extraParams on either side always
		// gives 0.
		if (m instanceof TicketAppendRequest)
		{
			TicketAppendRequest request = (TicketAppendRequest)m;
			if (StringUtil.isEqual(ticketIds, request.ticketIds) && (null != extraParams) && (null != request.extraParams))
			{
				canMerge = 3;
				Enumeration<String> keys = extraParams.keys();
				while (keys.hasMoreElements())
				{
					String key = keys.nextElement();
					if (!request.extraParams.containsKey(key))
					{
						canMerge = 0;
						break;
					}
				}
			}
		}
		
		return canMerge;
	}
}
