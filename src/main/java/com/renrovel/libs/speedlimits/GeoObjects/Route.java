/*
 * Wraps a list of way points and returns the stored list itself, not a copy.
 */
package com.renrovel.libs.speedlimits.GeoObjects;

import java.util.List;

public class Route
{
    // Public methods
    public List<WayPoint> getPoints()
    {
        return points;
    }



    // Private members
    private List<WayPoint> points;
}
