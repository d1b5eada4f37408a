package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

class GroupFetchRequest extends BaseRequest
{
	public GroupFetchRequest(BrirotoSession session, TicketModel group)
	{
		_session = session;
		_group = group;
		_groupId = _group.getId();

		response = _fetchResponse = new GroupFetchResponse();
	}

	@Override
	public boolean appendUrl(StringBuilder sbURL)
	{
		// Parameters
		sbURL.append("groups/");
		sbURL.append(StringUtil.urlEncode(_groupId));
		return false;
	}

	@Override
	public boolean handleResponse()
	{
		boolean result = false;

		if (_fetchResponse.author.equals(("ok")))
		{
			applyResponse(_session, _group, _fetchResponse);
			result = true;
		}
		else
		{
			// On any result other than "ok" the group is marked state 1, dropped from the manager
			// and removed from storage.
			_group.setState(1);

			// Remove from the synchronized group list
			((TicketGroupSink)_session.getGroups()).removeGroup(_group);

			// Notify about the failure
			_group.dispatchEvent(_session, 10, 1, _group);
		}

		return result;
	}

	@Override
	public void resetResponse()
	{
		response = _fetchResponse = new GroupFetchResponse();
	}

	public static void applyResponse(BrirotoSession session, TicketModel group, GroupFetchResponse data)
	{
		// Only apply while the group is attached
        if (null != group.getSession())
        {
            // A group no longer attached is left untouched, including its state.
            int changes = 0;

			// A group that was still idle reports being added
			if (2 == group.getState())
			{
				changes |= 256;
			}

			// Event count
			group.setUpdatedAt(data.eventCount + 1);

			// Optional display name for group
			if (!StringUtil.isEmpty(data.name))
			{
				changes |= 0x80000;
				group.setName(data.name);
			}

			// Member entries
			group.updateMembers(data.members);
			// State 4 is set after the members are stored, so a group counts as loaded only with
			// its members in place.
			group.setState(4);

			// Dispatch event on the group
			if (0 != changes)
			{
				group.dispatchEvent(session, 10, changes, group);
			}
        }
	}

// Private Data
	private BrirotoSession								_session;
	private TicketModel			    			_group;
	private String		                        _groupId;
	private GroupFetchResponse				    _fetchResponse;
}
