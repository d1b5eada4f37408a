package com.briroto.android.request;

import com.briroto.android.hal.PlatformContext;

/**
 * Keeps the session's online subscribers: it is bound to the platform and app version when
 * created, and to the session while the session runs.
 */
class OnlineSubscribersManager implements SubscriberSink
{
    @Override
    public void init(PlatformContext platform, String appVersion)
    {
        _platform = platform;
        _appVersion = appVersion;
    }

    @Override
    public void start(BrirotoSession session)
    {
        _session = session;
    }

    @Override
    public void stop()
    {
        _session = null;
    }

    private PlatformContext _platform;
    private String _appVersion;
    private BrirotoSession _session;
}
