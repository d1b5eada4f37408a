package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.LocationEngine;

/**
 * The receiver of tracker updates: the members CommandQueue implements.
 */
public interface TrackerSink
{
    void start(Briroto session);

    void stop();

    void setActive(boolean active);

    void addEngine(LocationEngine engine);

    void pause();

    ItemSource createSource(String interval, int limit);

    void removeSource(ItemSource source);

    void addItemListener(Collection2<Invite> invites, LocationSink locationSink);

    void cancelAll();

    void cancelRequests();

    void clearTasks();
}
