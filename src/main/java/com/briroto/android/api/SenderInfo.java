package com.briroto.android.api;

/**
 * The sender a ShareEditor sets on a share it builds.
 */
public interface SenderInfo extends Sender
{
}
