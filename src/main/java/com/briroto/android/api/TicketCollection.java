/*
 * Keeps Ticket objects in order, with add, insert at a position, move between indices, replace,
 * remove, and a selected ticket and index.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface TicketCollection extends Container
{
	Ticket getTicket();

	void setIndex(int index);

	void move(int from, int to);

	void add(Ticket ticket);

	void insert(Ticket ticket, int position);

	Collection2<Ticket> getList();

	void remove(Ticket ticket);

	Ticket replace(Ticket ticket);

	boolean contains(Ticket ticket);

	void setSelected(Ticket selected);
}
