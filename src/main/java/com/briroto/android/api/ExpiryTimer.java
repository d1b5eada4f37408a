package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A ticket's expiry timer: the ticket id and the sequence it was last seen at (request.ExpiryTimerSink is its mutable side).
 */
public interface ExpiryTimer extends Identity, Token
{
}
