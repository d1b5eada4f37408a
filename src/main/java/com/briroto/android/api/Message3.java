/*
 * A Container with start and end times, a sender string, an Invite reference, and from and to Peer
 * endpoints.
 */
package com.briroto.android.api;

/**
     * @see com.briroto.android.api.ApiFactory#newMessageFrom
     */
public interface Message3 extends Container {
	long getStartTime();

	long getEndTime();

	String remove();

	String getSender();

	Invite getTicketRef();

	Peer getFrom();

	Peer getTo();
}
