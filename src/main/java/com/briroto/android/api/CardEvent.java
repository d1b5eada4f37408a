package com.briroto.android.api;

import com.briroto.android.core.Node;

/**
 * One entry of a card's activity feed: its id, type, the member and user it came from, its data
 * and the time it was created.
 */
public interface CardEvent
{
	String getId();
	String getType();
	String getMemberId();
	String getUserId();
	Node getData();
	long getTime();
}
