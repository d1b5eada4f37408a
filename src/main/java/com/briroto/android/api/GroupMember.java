package com.briroto.android.api;

/**
 * A member of a group; GroupMemberSink adds its setters.
 */
public interface GroupMember
{
}
