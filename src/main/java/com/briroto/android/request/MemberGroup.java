package com.briroto.android.request;

import com.briroto.android.api.RosterEntry;
import com.briroto.android.api.RosterSource;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.VectorList;

/**
 * Pairs a ticket with its roster of members.
 */
class MemberGroup implements RosterSource {
	private Ticket ticket;
	private VectorList<RosterEntry> members;

	public MemberGroup(Ticket ticket, VectorList<RosterEntry> roster)
	{
		// Initialize
		this.ticket = ticket;
		members = roster;
	}

	@Override
	public Ticket getTicket()
	{
		return ticket;
	}
	
	@Override
	public Collection2<RosterEntry> getMembers()
	{
		// Returns the roster list given at construction, not a copy.
		return members;
	}

	@Override
	public Collection2<RosterEntry> getEntries()
	{
		return getMembers();
	}
}
