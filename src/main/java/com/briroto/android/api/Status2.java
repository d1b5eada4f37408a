/*
 * An Identity holding a count, a Ticket point, key, URL, caption, body and footer text, Peer
 * links, and a long update time. Editor.getCurrentStatus returns one.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface Status2 extends com.briroto.android.core.Identity {
	int getCount();

	Ticket getPoint();

	String getKey();

	String getUrl();

	Collection2<Peer> getLinks();

	String getCaption();

	String getBody();

	String getFooter();

	long getUpdatedAt();
}
