package com.briroto.android.api;

/**
 * The state a group member reports (acknowledged times and the like).
 */
public interface MemberState
{
}
