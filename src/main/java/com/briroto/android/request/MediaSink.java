package com.briroto.android.request;

import com.briroto.android.api.Media;
import com.briroto.android.core.Pausable;
import com.briroto.android.core.Startable;
import com.briroto.android.core.Timeline;
import com.briroto.android.core.Tracker;
import com.briroto.android.core.TrackerListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import java.util.Enumeration;
import com.briroto.android.api.EventListener;
import com.briroto.android.core.Location;
import com.briroto.android.core.LocationCollector;
import com.briroto.android.core.LocationEvent;
import com.briroto.android.core.LocationProfile;
import com.briroto.android.core.LocationProvider;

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

    Location getLocation();

    int startLocation();

    int stopLocation(boolean force);

    void setLocationProvider(LocationProvider locationProvider);

    void setLocationCollector(LocationCollector locationCollector);

    int getLocationState();

    void setFilteringEnabled(boolean active);

    boolean isFilteringEnabled();

    void reportLocationError(String text, int code);

    void restart();

    void addLocationEvent(LocationEvent event);

    void removeLocationEvent(LocationEvent event);

    void refresh(boolean restart);

    LocationProvider getLocationProvider();

    LocationCollector getLocationCollector();

    void enableProfiles(boolean location);

    boolean areProfilesEnabled();

    boolean setProfile(LocationProfile profile);

    LocationProfile getCurrentProfile();

    LocationProfile getProfile(int index);

    void updateProfile(boolean releaseLocation);

    void injectLocation(Location loc);

    void setLocationState(int state);

    void notifyLocationDisabled(LocationEvent coords);

    void notifyLocationDenied(LocationEvent coords);

    Collection2<EventListener> getListeners();

    void dispatchEvents(Briroto theBriroto, int source, int code, Object extra);

    boolean hasAttribute(long key);

    void setAttribute(long key, Object value);

    Object getAttribute(long key);

    void removeAttribute(long key);

    Enumeration<Long> getAttributeKeys();

    void copyAttributesFrom(Container other);
}
