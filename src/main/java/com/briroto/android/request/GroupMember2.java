/*
 * Holds one group member: its user, its current ticket, and the id and name the response parsers
 * set. The user is expanded while held and collapsed when setUser replaces it, which keeps those
 * calls paired. updateEntry swaps in a new ticket after carrying the old ticket's progress records
 * over. MemberOrderComparator gives the order of members.
 */
package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;

import java.util.Comparator;

class GroupMember2 implements TicketSource
{
	public GroupMember2()
	{
	}

	public GroupMember2(Arrival user, Ticket ticket)
	{
		_user = user;
		_entry = ticket;

		// The user is expanded here as setUser does, so a later setUser collapses it exactly once.
		if (null != _user)
		{
			((TicketGroup)_user).expand();
		}
	}

	@Override
	public Arrival getUser() { return _user; }

	@Override
	public Ticket getEntry() { return _entry; }

	/**
	 * No location is kept, so getLocation and getInvite always return null.
	 */
	@Override
	public Invite getLocation() { return null; }

	@Override
	public Arrival getArrival() { return getUser(); }

	@Override
	public Ticket getTicket() { return getEntry(); }

	@Override
	public Invite getInvite() { return getLocation(); }

	@Override
	public void setMemberId(String param)
	{
		_memberId = param;
	}

	@Override
	public String getMemberId()
	{
		return _memberId;
	}

	@Override
	public void setMemberName(String param)
	{
		_memberName = param;
	}

	@Override
	public String getMemberName()
	{
		return _memberName;
	}

	@Override
	public void setUser(Arrival obj)
	{
		if (null != _user)
		{
			((TicketGroup)_user).collapse();
		}

		_user = obj;

		if (null != _user)
		{
			((TicketGroup)_user).expand();
		}
	}

	@Override
	public void updateEntry(Ticket obj, long programCreated)
	{
		// Progress is merged only when both tickets exist, the old one's state isn't 64 and it has
		// an owner. The old records are added into the new list with programCreated, the range is
		// checked against the session's current time, and removeRecords(null) runs last.
		if ((null != obj) && (null != _entry) && (64 != _entry.getState()))
		{
			Briroto briroto = ((TicketPrivate)_entry).getOwner();
			if (null != briroto)
			{
				RecordList newObj = (RecordList)obj.getProgress();
				RecordList oldObj = (RecordList)_entry.getProgress();
				long serverNow = ((BrirotoSession)briroto).getCurrentTime();
				newObj.addWithId(oldObj, programCreated);
				newObj.checkRange(programCreated, false, serverNow);
				newObj.removeRecords(null);
			}
		}

		if ((null != _entry) && (null != _user))
		{
			com.briroto.android.request.Invite user = (com.briroto.android.request.Invite)_user;
			// For users other than self the old ticket loses its listeners and is removed from the
			// user before it is replaced.
			if (!user.isLocal())
			{
				CommonSink.clearSinkListeners(_entry);
				user.removeTicket((TicketPrivate)_entry);
			}
		}

		// The new ticket is stored even when it is null or the merge was skipped.
		_entry = obj;
	}

// Public Definitions
	public static class MemberOrderComparator implements MemberComparator
	{
		@Override
		public int compare(Member entry1, Member entry2)
		{
			return compareEntries(entry1, entry2);
		}

		public int compareEntries(Member entry1, Member entry2)
		{
			// The local user's entry sorts first and entries without a ticket sort last. Active
			// tickets, those with bit 0x02 or 0x10 set in their state, come before inactive ones.
			// Ties go to the later start time, so start times 200 and 100 give -1 and put entry1
			// first.
			int result = 0;

			// Own user first
			if (((com.briroto.android.request.Invite)entry1.getArrival()).isLocal())
			{
				result = -1;
			}
			else if (((com.briroto.android.request.Invite)entry2.getArrival()).isLocal())
			{
				result = 1;
			}
			else
			{
				Ticket ticket1 = entry1.getTicket();
				Ticket ticket2 = entry2.getTicket();
				// When both tickets are null the result stays 0.
				if (null == ticket1)
				{
					// Nulls at the bottom
					if (null != ticket2)
					{
						result = 1;
					}
				}
				else if (null != ticket2)
				{
					// Order by active status and then by time
					boolean active1 = (0 != (ticket1.getState() & 0x12));
					boolean active2 = (0 != (ticket2.getState() & 0x12));
					if (active1 != active2)
					{
						result = active1 ? -1 : 1;
					}
					else
					{
						// Just check the start time
						long start1 = ticket1.getStartTime();
						long start2 = ticket2.getStartTime();
						if (start1 > start2)
						{
							result = -1;
						}
						else if (start1 < start2)
						{
							result = 1;
						}
					}
				}
				else
				{
					result = -1;
				}
			}

			return result;
		}
	}

	private static interface MemberComparator extends Comparator<Member>
	{
	}

// Protected Data
	protected Arrival	_user;
	protected Ticket	_entry;
	protected String		_memberId;
	protected String		_memberName;
}
