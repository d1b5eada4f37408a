/*
 * Extends Item with a second Ticket getter, a long threshold and an int transition.
 */
package com.briroto.android.api;

public interface ReceivedInvite extends Item
{
	Ticket getEtaTicket();
	long getThreshold();
	int getTransition();
}
