/*
 * Declares a container of Ticket objects, found by string id or listed as a Collection2, with
 * origin and destination tickets, a Sender, a Time, and visible, pending and closed flags.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Time;

public interface Arrival extends Container
{
	Ticket findTicket(String id);
	String getName();
	boolean matches(ContactInfo contact);
	boolean matches(String displayName, ContactInfo contact);
	boolean isVisible();
	boolean hasTicket(String id);
	String remove();
	Sender getSender();
	Time getTime();
	Ticket getOrigin();
	Ticket getDest();
	Collection2<Ticket> getTickets();
	boolean isPending();
	boolean isClosed();
}
