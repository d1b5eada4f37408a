/*
 * Camera target that carries a location, a bearing or both. It is built only through the static
 * factories, since the constructor is private and there are no setters.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.location.Location;

public class MapCameraFocus
{
    private Location location = null;

    private MapCameraFocus()
    {
    }

    /**
     * Stays Double.MAX_VALUE when built by fromLocation, so a reader can tell an absent bearing
     * from a bearing of 0.
     */
    private double bearing = Double.MAX_VALUE;

    public static MapCameraFocus fromLocation(Location location)
    {
        MapCameraFocus focus = new MapCameraFocus();
        focus.location = location;

        return focus;
    }

    public static MapCameraFocus fromBearing(double bearing)
    {
        MapCameraFocus focus = new MapCameraFocus();
        focus.bearing = bearing;

        return focus;
    }

    public static MapCameraFocus fromLocationAndBearing(Location location, double bearing)
    {
        MapCameraFocus focus = new MapCameraFocus();
        focus.location = location;
        focus.bearing = bearing;

        return focus;
    }

    public Location getLocation()
    {
        return location;
    }

    public double getBearing()
    {
        return bearing;
    }

}
