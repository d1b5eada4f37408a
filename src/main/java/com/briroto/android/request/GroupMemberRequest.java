/*
 * Asks the server for one member of a group and, on an ok result, hands the parsed member to the
 * group. The group and member ids are taken once in the constructor and appended to
 * groups/<group>/member/<member> as they are. The nested response reads the result at index 1 and
 * the invite, time and error fields at index 2, and it pops the payload when index 1 closes.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonStringReader;

class GroupMemberRequest extends BaseRequest
{
	public GroupMemberRequest(Session session, TicketModel group, TicketSource member)
	{
		_group = group;
		_member = member;
		_groupId = group.getId();
		_memberId = member.getMemberId();

		response = _memberResponse = new GroupMemberResponse();
	}

	@Override
	public boolean appendUrl(StringBuilder sbURL)
	{
		// Parameters
		sbURL.append("groups/");
		sbURL.append(_groupId);
		sbURL.append("/member/");
		sbURL.append(_memberId);
		return false;
	}

	@Override
	public boolean handleResponse()
	{
		// An ok reply counts as handled even when the group has been detached and nothing is
		// applied; only a non-ok result returns false.
		boolean result = true;

		if (_memberResponse.author.equals(("ok")))
		{
			// Only apply while the group is attached
            if (null != _group.getSession())
            {
                _group.updateMember(_member, _memberResponse.member);
            }
		}
		else
		{
			result = false;
		}

		return result;
	}

	@Override
	public void resetResponse()
	{
		// A fresh response replaces the old one, so nothing parsed before is kept.
		response = _memberResponse = new GroupMemberResponse();
	}

// Class Definitions
	private static class GroupMemberResponse extends MessageRecord
	{
		public GroupMemberResponse()
		{
			member = new GroupMember2();
		}

		@Override
		public boolean onValue(int index, JsonStringReader reader)
		{
			switch (index)
			{
				case 1:
				{
					if (text.equals(("result")))
					{
						author = reader.readStringCopy(true);
					}
					break;
				}
				case 2:
				{
					if (text.equals(("invite")))
					{
						// Unlike the fetch reply, the invite text is stored as it is, without
						// CodeParser.
						member.setMemberName(reader.readStringCopy(true));
					}
					else if (text.equals(("time")))
					{
						timestamp = reader.getLongValue();
					}
					else if (text.equals(("error")))
					{
						sender = reader.readStringCopy(true);
					}
					else if (text.equals(("error_detail")))
					{
						tag = reader.readStringCopy(true);
					}
					break;
				}
			}

			return true;
		}

		@Override
		public boolean onEndObject(int index)
		{
			switch (index)
			{
				case 1:
				{
					payload.pop();
					break;
				}
			}

			return true;
		}

		public TicketSource member;
	}

// Private Data
	private TicketModel 			    		_group;
	private TicketSource                      _member;
	private String		                    _groupId;
	private String		                    _memberId;
	private GroupMemberResponse               _memberResponse;
}
