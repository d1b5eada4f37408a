/*
 * Parses a group fetch reply as the JSON reader calls back for each value and object boundary,
 * sorting values by the index the reader passes. Index 1 holds the result word, index 2 holds the
 * group fields and error text, and index 4 holds the member objects. Each member is built in
 * _member between its start and end and is kept only if it got an id. GroupFetchRequest checks
 * author and then hands name, eventCount and members to applyResponse.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class GroupFetchResponse extends MessageRecord
{
	public GroupFetchResponse()
	{
		_rootLevel = 1;
		eventCount = 0;
		isPublic = false;
		members = new VectorList<TicketSource>();
	}

	public GroupFetchResponse(int level)
	{
		_rootLevel = level;
		eventCount = 0;
		isPublic = false;
		members = new VectorList<TicketSource>();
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
				if (text.equals(("events")))
				{
					eventCount = reader.getLongValue();
				}
				else if (text.equals(("public")))
				{
					isPublic = reader.getBooleanValue();
				}
				else if (text.equals(("name")))
				{
					// The name is copied only when the reader reports type 4; any other type
					// leaves name unchanged.
					if (4 == reader.getType())
					{
						name = reader.readStringCopy(false);
					}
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
			case 4:
			{
				if (text.equals(("id")))
				{
					_member.setMemberId(reader.readStringCopy(true));
				}
				else if (text.equals(("invite")))
				{
					String address = reader.readStringCopy(true);
					_member.setMemberName(CodeParser.parseCode(address));
				}
				break;
			}
		}

		return true;
	}

	@Override
	public boolean onStartObject(int index)
	{
		if (4 == index)
		{
			_member = new GroupMember2();
		}

		return true;
	}

	@Override
	public boolean onEndObject(int index)
	{
		// The root check runs first, so with a root index of 4 an object closing there pops the
		// payload and no member is added.
		if (index == _rootLevel)
		{
			payload.pop();
		}
		else if (4 == index)
		{
			// A member object that closed without an id is dropped rather than added to members.
			if (!StringUtil.isEmpty(_member.getMemberId()))
			{
				members.addElement(_member);
			}
		}

		return true;
	}

	public String name;
	public boolean isPublic;
	public long eventCount;
	public VectorList<TicketSource> members;

	private TicketSource	_member;
	private int             _rootLevel;
}
