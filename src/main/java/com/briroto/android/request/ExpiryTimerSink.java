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

    /** As a viewer token, the value is the id the list keys on. */
    default String getValue()
    {
        return getTicketId();
    }

    /** As a viewer token, the expiry is the sequence (last viewed time) it carries. */
    default long getExpireTime()
    {
        return getSequence();
    }
}
