package com.briroto.android.request;

import com.briroto.android.core.LatLng;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Progress;

/**
 * One route query between two points, as the route tasks and the directions requester see it:
 * its endpoints and travel mode, its completion or cancellation, and the results it holds.
 */
interface ViewerSink extends com.briroto.android.api.Leg
{
    long getId();

    LatLng remove();

    LatLng getEnd();

    int getTravelMode();

    long getTravelTime();

    long getDistance();

    Progress getPath();

    void attach(Briroto listener);

    void complete(long travelTime, long distance, Progress path);

    void cancel();

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);
}
