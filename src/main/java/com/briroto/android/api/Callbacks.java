package com.briroto.android.api;

import com.briroto.android.core.Node;

/**
 * A stored item at a point in time: its ticket record, that time, and how it is written to and
 * read from a node.
 */
public interface Callbacks extends Item
{
	String getId();

	String getName();

	int getRank();

	Payload getTmc();

	boolean isSelected();

	Ticket getTicket();

	long getTime();

	void writeTo(Node payload, int flags);

	void readFrom(Node payload);
}
