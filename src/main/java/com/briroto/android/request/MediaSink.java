package com.briroto.android.request;

import com.briroto.android.api.Media;
import com.briroto.android.core.Pausable;
import com.briroto.android.core.Startable;
import com.briroto.android.core.Timeline;
import com.briroto.android.core.Tracker;
import com.briroto.android.core.TrackerListener;

/**
 * A Media that can be started and paused, with tracker listeners, mute and active state, and
 * access to its tracker and timeline.
 */
public interface MediaSink extends Startable, Pausable, Media
{
    void setSession(BrirotoSession session);

    void addListener(TrackerListener listener);

    void removeListener(TrackerListener listener);

    void setPaused(boolean pause);

    void setMuted(boolean allowed);

    Tracker getTracker();

    void setActive(boolean activate);

    void start();

    Timeline getTimeline();

    void stop();
}
