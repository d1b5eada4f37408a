package com.briroto.android.api;

/**
 * The session's group manager; GroupManagerSink adds the calls that add and remove groups.
 */
public interface GroupManager
{
}
