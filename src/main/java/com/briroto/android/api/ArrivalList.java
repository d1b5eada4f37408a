/*
 * Declares an ordered list of Arrival objects with positional queries, lookups by id or ticket id,
 * enumeration, and switches for limit, sorting, enabling and recording.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;

import java.util.Enumeration;

public interface ArrivalList extends Identity
{
	int indexOf(Arrival arrival);
	Arrival getFirst();
	Arrival findArrival(String id);
	void setLimit(int limit);
	void setSorted(boolean sorted);
	int lastIndexOf(Arrival arrival);
	Progress getProgress();
	/**
	 * Takes a ticketId string, while findArrival takes an id; removeArrival uses the same ticketId
	 * key.
	 */
	Arrival getArrival(String ticketId);
	void setEnabled(boolean enabled);
	int countOf(Arrival arrival);
	Collection2<Arrival> getArrivals();
	Arrival removeArrival(String ticketId);
	void setRecording(boolean recording);
	Ticket findTicket(String reference);
	boolean isRunning();
	Collection2<Arrival> getAll();
	int getCount();
	Enumeration<Arrival> iterator();
	void reset();
	boolean isEmpty();
}
