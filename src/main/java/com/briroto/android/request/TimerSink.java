package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * The session clock: the current time corrected by the server offset, plus the server time and
 * the bookkeeping of state switches.
 */
public interface TimerSink extends Identity
{
    long getTime();

    void setServerTime(long serverTime);

    long getServerTime();

    long getCorrectedTimeOffset(long offset);

    boolean isSynced();

    void resetSync();

    void markRequestSent();

    long getCreatedTime();

    long getLastRequestTime();

    int getRequestCount();
}
