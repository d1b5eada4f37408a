/*
 * Startable and Pausable location and media component of a session. It offers start with or
 * without a session, stop, restart, pause, mute and activation switches. Its location pipeline is
 * made of a swappable LocationProvider and LocationCollector, an int location state, optional
 * filtering and selectable location profiles. It also carries an event-listener list and a
 * long-keyed attribute map, and reports location errors, disablement and denial.
 */
package com.briroto.android.request;

import com.briroto.android.api.Media;
import com.briroto.android.core.Pausable;
import com.briroto.android.core.Startable;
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

public interface MediaSink extends Startable, Pausable, Media, com.briroto.android.api.Settings2
{
    void start(BrirotoSession session);

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    void setPaused(boolean pause);

    void setMuted(boolean allowed);

    LocationProvider getLocationProvider();

    void setActive(boolean activate);

    void start();

    LocationCollector getLocationCollector();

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

    void enableProfiles(boolean location);

    boolean areProfilesEnabled();

    /**
     * setProfile reports its outcome as a boolean, getCurrentProfile returns the active profile,
     * and getProfile looks one up by index.
     */
    boolean setProfile(LocationProfile profile);

    LocationProfile getCurrentProfile();

    LocationProfile getProfile(int index);

    void updateProfile(boolean releaseLocation);

    void injectLocation(Location loc);

    void setLocationState(int state);

    void notifyLocationDisabled(LocationEvent coords);

    void notifyLocationDenied(LocationEvent coords);

    /**
     * getListeners, dispatchEvents and the containsKey, put, get, remove, keys and putAll members
     * match the signatures of CommonSink's listener and attribute methods, whose key type is long.
     */
    Collection2<EventListener> getListeners();

    void dispatchEvents(Briroto theBriroto, int source, int code, Object extra);

    boolean containsKey(long key);

    void put(long key, Object value);

    Object get(long key);

    void remove(long key);

    Enumeration<Long> keys();

    void putAll(Container other);
}
