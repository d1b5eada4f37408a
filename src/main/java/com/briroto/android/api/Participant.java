/*
 * Declares an identity that links to an Arrival, a Ticket and an Invite.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Participant extends Identity
{
	Arrival getArrival();
	Ticket getTicket();
	Invite getInvite();
}
