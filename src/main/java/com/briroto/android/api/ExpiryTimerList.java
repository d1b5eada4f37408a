package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The expiry timers of a session (request.ExpiryTimerListSink is its mutable side).
 */
public interface ExpiryTimerList extends Identity
{
}
