package com.briroto.android.request;

import com.briroto.android.hal.PlatformContext;

/**
 * A session component that loads its stored state for the app version before it is started.
 */
public interface SubscriberSink
{
    void init(PlatformContext platform, String appVersion);

    void start(BrirotoSession session);

    void stop();
}
