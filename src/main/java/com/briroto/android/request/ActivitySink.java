package com.briroto.android.request;

/**
 * A session component that is started with the session and follows its active state.
 */
public interface ActivitySink
{
    void start(BrirotoSession session);

    void stop();

    void setActive(boolean active);
}
