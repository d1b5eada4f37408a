/*
 * Holds one roster entry's start time, end time, key and properties exactly as passed to the
 * constructor. There are no setters, and each value is returned by two getters, so both views
 * always agree.
 */
package com.briroto.android.request;

import com.briroto.android.api.RosterEntry;
import com.briroto.android.core.Node;

class GroupMember implements RosterEntry {
	private long startTime;
	private long endTime;
	private String key;
	private Node properties;

	public GroupMember(long startTime, long endTime, String key, Node properties)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.key = key;
		// The properties node is stored by reference, so changes the caller makes to it later show
		// through both getters.
		this.properties = properties;
	}

	@Override
	public long getStartTime()
	{
		return startTime;
	}

	@Override
	public long getEndTime()
	{
		return endTime;
	}
	
	@Override
	public String getKey()
	{
		return key;
	}
	
	@Override
	public Node getProperties()
	{
		return properties;
	}


	// RosterEntry's time, expiry, name and node are the start time, end time, key and properties.
	@Override
	public long getTime()
	{
		return startTime;
	}

	@Override
	public long getExpiry()
	{
		return endTime;
	}

	@Override
	public String getName()
	{
		return key;
	}

	@Override
	public Node getNode()
	{
		return properties;
	}
}
