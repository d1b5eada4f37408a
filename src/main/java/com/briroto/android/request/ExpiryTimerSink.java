package com.briroto.android.request;

import com.briroto.android.api.ExpiryTimer;

/**
 * An ExpiryTimer whose expiry can be set.
 */
public interface ExpiryTimerSink extends ExpiryTimer
{
    String getTicketId();

    long getSequence();

    void updateSequence(long sequenceToken);
}
