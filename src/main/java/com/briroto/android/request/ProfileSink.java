package com.briroto.android.request;

import com.briroto.android.api.Leg;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

/**
 * Tracks the travel of the shares of a session, as DirectionsManager does: tracking, motion and
 * pause state, travel mode, and route requests between two points.
 */
public interface ProfileSink extends Identity, com.briroto.android.api.Navigator
{
    void setMoving(boolean value);
    boolean isMoving();
    int getActivity();
    boolean isEnabled();
    void setMode(int mode);
    int getRefreshInterval();
    void setTravelMode(int value);
    int getMode();
    ViewerSink createRequest(Location start, Location finish, int flags);
    void start(BrirotoSession session);
    void stop();
    void setTracking(boolean value);
    void setPaused(boolean value);
    boolean isPaused();
    void onStateChanged(boolean suspended);
}
