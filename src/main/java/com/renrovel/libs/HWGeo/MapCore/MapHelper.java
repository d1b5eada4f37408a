/*
 * Static helpers that build HWGeo degree and distance spans, plus shared overlay key strings and
 * groups of int codes. The zero-by-zero spans act as defaults: the container fills whichever span
 * it does not compute with them.
 */
package com.renrovel.libs.HWGeo.MapCore;

import objc.HWGeoCore.jni.HWGeo;

public class MapHelper
{
    /**
     * Both defaults are 0 by 0; camera states built with them hold these same objects, not copies.
     */
    public static HWGeo.HWGeoLocationDistanceSpan DEFAULT_DISTANCE_SPAN = MapHelper.createDistanceSpan(0, 0);
    public static HWGeo.HWGeoLocationDegreesSpan DEFAULT_DEGREES_SPAN = MapHelper.createDegreesSpan(0, 0);

    /**
     * The container keys its cursor by MapCursor.CURSOR_KEY, not by this string.
     */
    public static String CURSOR_KEY = "UIMapCursorKey";
    public static String TARGET_TRACK_KEY = "UIMapTargetTrackKey";

    public static String START_PLACEMARK_KEY = "UIMapStartPlacemarkKey";
    public static String FINISH_PLACEMARK_KEY = "UIMapFinishPlacemarkKey";

    /**
     * Compares both fields with ==, so only an exact 0 by 0 span counts (-0.0 too); for example
     * (0, 500) gives false. A null span throws NullPointerException.
     */
    public static boolean isDefaultDistanceSpan(HWGeo.HWGeoLocationDistanceSpan distanceSpan)
    {
        return distanceSpan.latitudeDistance == MapHelper.DEFAULT_DISTANCE_SPAN.latitudeDistance && distanceSpan.longitudeDistance == MapHelper.DEFAULT_DISTANCE_SPAN.longitudeDistance;
    }

    public static boolean isDefaultDegreesSpan(HWGeo.HWGeoLocationDegreesSpan degreesSpan)
    {
        return degreesSpan.latitudeSpan == MapHelper.DEFAULT_DEGREES_SPAN.latitudeSpan && degreesSpan.longitudeSpan == MapHelper.DEFAULT_DEGREES_SPAN.longitudeSpan;
    }

    public static HWGeo.HWGeoLocationDegreesSpan createDegreesSpan(double degreesSpanByLatitude, double degreesSpanByLongitude)
    {
        HWGeo.HWGeoLocationDegreesSpan degreesSpan = new HWGeo.HWGeoLocationDegreesSpan();

        degreesSpan.latitudeSpan = degreesSpanByLatitude;
        degreesSpan.longitudeSpan = degreesSpanByLongitude;

        return degreesSpan;
    }

    public static HWGeo.HWGeoLocationDistanceSpan createDistanceSpan(double distanceSpanByLatitude, double distanceSpanByLongitude)
    {
        HWGeo.HWGeoLocationDistanceSpan distanceSpan = new HWGeo.HWGeoLocationDistanceSpan();

        distanceSpan.latitudeDistance = distanceSpanByLatitude;
        distanceSpan.longitudeDistance = distanceSpanByLongitude;

        return distanceSpan;
    }

    public static class MapAlignment
    {
        public static final int LEFT = 0;
        public static final int CENTER = 1;
        public static final int RIGHT = 2;
    }

    /**
     * Int view-mode codes, separate from the String map type that MapEngine takes.
     */
    public static class MapViewMode
    {
        public static final int NORMAL = 0;
        public static final int SATELLITE = 1;
        public static final int HYBRID = 3;
        public static final int TERRAIN = 4;
    }
}
