package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * A timer that reports count, elapsed, remaining, duration and time. setElapsedLimit returns a
 * long.
 */
public interface TimerSink extends Identity
{
    int getCount();

    long getElapsed();

    void reset();

    boolean isRunning();

    void setTime(long time);

    void stop();

    long getDuration();

    long getRemaining();

    long getTime();

    long setElapsedLimit(long elapsedLimit);

    void setServerTime(long serverTime);

    long getServerTime();

    long getCorrectedTime();

    long getCorrectedTimeOffset(long offset);

    boolean isSynced();

    void resetSync();

    void markRequestSent();

    long getCreatedTime();

    long getLastRequestTime();

    int getRequestCount();
}
