package com.briroto.android.request;

/**
 * A session component that is started and stopped with the session.
 */
public interface UsageSink
{
    void start(BrirotoSession session);

    void stop();
}
