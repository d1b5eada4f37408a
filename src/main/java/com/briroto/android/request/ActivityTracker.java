package com.briroto.android.request;

/**
 * Follows the session's active state while the session runs: the session hands it its state on
 * each change, and a location taken on the session's thread marks the session active.
 */
class ActivityTracker implements ActivitySink
{
    @Override
    public void start(BrirotoSession session)
    {
        _session = session;
    }

    @Override
    public void stop()
    {
        _session = null;
        _active = false;
    }

    /** A change is kept only while started. */
    @Override
    public void setActive(boolean active)
    {
        if (null != _session)
        {
            _active = active;
        }
    }

    private BrirotoSession _session;
    private boolean _active;
}
