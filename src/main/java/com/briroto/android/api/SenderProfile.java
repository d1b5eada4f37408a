package com.briroto.android.api;

/**
 * The profile an invite is sent under.
 */
public interface SenderProfile
{
}
