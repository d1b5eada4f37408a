package com.briroto.android.request;

/**
 * The result store of a group's command channel.
 */
public interface CommandResponse extends Result
{
}
