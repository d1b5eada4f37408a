package com.briroto.android.request;

/**
 * Tracks how long the session runs, from each start to its stop.
 */
class UsageTracker implements UsageSink
{
    @Override
    public void start(BrirotoSession session)
    {
        _session = session;
        _startTime = _session.getCurrentTime();
    }

    @Override
    public void stop()
    {
        if (null != _session)
        {
            _usageTime += _session.getCurrentTime() - _startTime;
        }
        _session = null;
    }

    private BrirotoSession _session;
    private long _startTime;
    private long _usageTime;
}
