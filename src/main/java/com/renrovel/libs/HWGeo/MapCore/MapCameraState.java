/*
 * Mutable camera target made of a centre location plus a span in degrees and a span in distance,
 * as read from and sent to a MapEngine.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.location.Location;

import objc.HWGeoCore.jni.HWGeo;

public class MapCameraState
{
    public Location location;
    public HWGeo.HWGeoLocationDegreesSpan degreesSpan;
    public HWGeo.HWGeoLocationDistanceSpan distanceSpan;

    public static MapCameraState create(Location location, HWGeo.HWGeoLocationDegreesSpan degreesSpan, HWGeo.HWGeoLocationDistanceSpan distanceSpan)
    {
        // Stores the given objects without copying them.
        MapCameraState result = new MapCameraState();

        result.location = location;
        result.degreesSpan = degreesSpan;
        result.distanceSpan = distanceSpan;

        return result;
    }
}
