/*
 * Overlay for the position cursor, holding a location and an int angle.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.location.Location;

public class MapCursor extends MapOverlay
{
	/**
	 * The container sets each cursor's key to this value and finds the cursor by it.
	 */
	public static final String CURSOR_KEY = "UIHWGeoMapCursorKey";

	private Location location;
    private int angle;

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public int getAngle()
    {
        return angle;
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
    }
}
