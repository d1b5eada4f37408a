/*
 * Holds one latitude and longitude pair as single-precision floats, with getters only.
 */
package com.renrovel.libs.speedlimits.GeoObjects;

public class WayPoint
{
    public float getLatitude()
    {
        return latitude;
    }

    public float getLongitude()
    {
        return longitude;
    }

    // Private members
    private float latitude;
    private float longitude;
}
