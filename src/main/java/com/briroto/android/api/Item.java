/*
 * Declares a record with a title, a subtitle, a rank and a selection state that carries a Payload
 * and a Ticket and is written to or read from a Node.
 */
package com.briroto.android.api;

import com.briroto.android.core.Record;

public interface Item extends Record
{
	String getTitle();
	String getSubtitle();
	int getRank();
	Payload getPayload();
	boolean isSelected();
	Ticket getTicket();
	String getId();
	String getName();
	void writeTo(com.briroto.android.core.Node output, int contextId);
	void readFrom(com.briroto.android.core.Node input);
}
