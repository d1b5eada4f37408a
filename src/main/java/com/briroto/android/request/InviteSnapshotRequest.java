/*
 * Prepares a GET-style snapshot fetch for one invite. prepare() builds the URL from the configured
 * scheme, host and version path, followed by "invites/<id>/snapshot" and a query string, then
 * hands off to HttpJsonTask. The token and debug flag are read from the event dispatcher at
 * construction time, so later changes there do not affect this request.
 */
package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

class InviteSnapshotRequest extends HttpJsonTask
{
    private String            token;
    private String            sourceId;
    private String 			  inviteId;
    private boolean           secure;
    private Node              extraParams;
    private Node              snapshotParams;

    public InviteSnapshotRequest(BrirotoSession session, InviteModel queue, String inviteId, Node snapshotParams, Node extraParams)
    {
		// Initialize
		_session = session;
		_queue = queue;
		_payload     = StringUtil.literal("application/json");
		sourceId    = _session.getApiKey();
        TicketController conn = _session.getEventDispatcher();
		// The dispatcher's debug flag selects the secure scheme from Config2.
		secure		= conn.isDebug();
		token	    = conn.getToken();
		this.inviteId     = inviteId;
		this.snapshotParams  = snapshotParams;
		this.extraParams     = extraParams;
    }

	@Override
	public void prepare()
	{
		StringBuilder sb = new StringBuilder(1024);

		// Construct the url with base + path/filter
        sb.append(secure ? Config2.getSecureScheme() : Config2.getScheme());
        sb.append(Config2.getSnapshotHost());
        sb.append(Config2.getApiVersionPath());
		sb.append("invites/");
		sb.append(inviteId);
		sb.append("/snapshot");

		// Add query parameters
		sb.append("?src=");
		sb.append(StringUtil.urlEncode(sourceId));

		String key;
		Node value;
		// Each snapshot parameter becomes "&key=value", e.g. an int limit of 5 gives "&limit=5".
		// Keys are appended without encoding.
		Enumeration<String> ee = snapshotParams.keys();
		while (ee.hasMoreElements())
		{
			key = ee.nextElement();
			value = snapshotParams.get(key);
			sb.append('&');
			sb.append(key);
			sb.append('=');
			// Only types 16, 4, 8 and 32 write a value; for any other type the query is left with
			// "key=" and nothing after it.
			switch (value.getType())
			{
				case 16:
					sb.append(value.getBool()?"true":"false");
				break;

				case 4:
					sb.append(value.getInt());
				break;

				case 8:
					sb.append(value.getLong());
				break;

				case 32:
					sb.append(StringUtil.urlEncode(value.getString()));
				break;
			}
		}

		// Fill out the url
		_url = sb.toString();

		// Authenticate with the session token
		setAuthToken(token);
		if (null != extraParams)
		{
			// When extra parameters are given, their JSON text is placed in _accessToken before
			// the base prepare runs.
			_accessToken = JsonUtil.toJson(extraParams);
		}

		// And let super handle the rest
		super.prepare();
	}
}
