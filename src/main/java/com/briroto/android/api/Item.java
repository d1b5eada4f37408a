package com.briroto.android.api;

import com.briroto.android.core.Node;
import com.briroto.android.core.Record;

/**
 * A ranked Record that links to a Payload and a Ticket.
 */
public interface Item extends Record
{
	String getId();
	String getName();
	int getRank();
	Payload getTmc();
	boolean isSelected();
	Ticket getTicket();
	void writeTo(Node output, int flags);
	void readFrom(Node input);
}
