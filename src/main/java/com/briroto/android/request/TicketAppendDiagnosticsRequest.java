/*
 * Sends diagnostics for tickets through the base append request, changing only the path to
 * tickets/append_diagnostics and refusing every merge.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class TicketAppendDiagnosticsRequest extends TicketAppendRequest
{
	public TicketAppendDiagnosticsRequest(BrirotoSession session, String ticketIds, Node params)
	{
		super(session, ticketIds, params);
	}

	@Override
	public int matchesRequest(Request m)
	{
		// A result of 0 means this request never merges with another one.
		return 0;
	}

	@Override
	public boolean appendPath(StringBuilder builder)
	{
		// Append root path
		builder.append("tickets/append_diagnostics");

		// Append ticket ids
		boolean needsTicketIds = !StringUtil.isEmpty(ticketIds);
		if (needsTicketIds)
		{
			builder.append("?ids=");
			builder.append(ticketIds);
		}

		return needsTicketIds;
	}
}
