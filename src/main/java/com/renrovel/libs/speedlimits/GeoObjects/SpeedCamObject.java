/*
 * Builds a speed-camera record from one result row in the constructor: id, heading, limit,
 * tolerance, direction, type and a WKT point parsed into a Location. The heading is the first
 * bearing, and a camera covering both directions gets the opposite heading as a second. A jsqlite
 * read error is printed and leaves the later fields unset.
 */
package com.renrovel.libs.speedlimits.GeoObjects;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Stmt;

public class SpeedCamObject
{
    // Constants
    private static final int DIRECTION_BOTH = 2;
    private static final int DEFAULT_SPEED_LIMIT = 30;

    // Methods
    public int getCamId() { return _camId; }
    public Location getLocation() { return _location; }
    public int getSpeedLimit() { return _speedLimit; }
    public List getBearings() { return _bearings; }
    public int getDirection() { return _direction; }
    public int getType() { return _type; }
    public float getTolerance() { return _tolerance; }
    public String getGeometry() {return _geometry; }

    private int _camId;
    private Location _location;
    private int _speedLimit;
    private List _bearings;
    private int _direction;
    private int _type;
    private float _tolerance;
    private String _geometry;

    // Constructor
    public SpeedCamObject(Stmt res)
    {
        try
        {
            _camId = res.column_int(0);
            _bearings = new ArrayList();
            int heading = res.column_int(1);
            _bearings.add(heading);
            _speedLimit = res.column_int(2);

            // A limit of zero or less falls back to 30.
            if (_speedLimit <= 0)
                _speedLimit = DEFAULT_SPEED_LIMIT;

            _tolerance = res.column_int(3);
            _direction = res.column_int(4);

            if (_direction == DIRECTION_BOTH)
            {
                // The opposite heading stays within 0..360: 270 gives 90, 90 gives 270, and
                // exactly 180 gives 360.
                if (heading > 180)
                {
                    heading -= 180;
                    _bearings.add(heading);
                }
                else
                {
                    heading += 180;
                    _bearings.add(heading);
                }
            }

            _type = res.column_int(5);
            _geometry = res.column_string(6);

            // Parse the geometry now
            String str = _geometry.replace("POINT(", "");
            str = str.replace(")", "");
            String[] coords = str.split(" ");

            if (coords != null && coords.length == 2)
            {
                double goLng = Double.valueOf(coords[0]);
                double goLat = Double.valueOf(coords[1]);

                Location l = new Location("");
                l.setLatitude(goLat);
                l.setLongitude(goLng);

                _location = l;
            }
        }
        catch (jsqlite.Exception e) { e.printStackTrace(); }
    }
}
