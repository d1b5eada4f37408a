/*
 * Declares an identity tied to one Ticket that lists RosterEntry objects both as entries and as
 * members.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;

public interface RosterSource extends Identity
{
	Ticket getTicket();
	Collection2<RosterEntry> getEntries();

    Collection2<RosterEntry> getMembers();
}
