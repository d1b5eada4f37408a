/*
 * Turns one road result row into a polyline of Location points, a compass bearing for each segment
 * and a speed limit in km/h and mph, and measures how far a location lies from that polyline.
 * fromStatement reads the row, parses the WKT geometry into points, derives bearings from
 * consecutive points and finally converts the speed text. A jsqlite read error is printed and the
 * partly filled object is still returned.
 */
package com.renrovel.libs.speedlimits.GeoObjects;

import android.location.Location;

import com.renrovel.libs.speedlimits.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Stmt;

public class RoadGeoObject
{
    // Methods
    public long getWayId() { return _wayId; }
    public String getSpeedText() { return _speedText; }
    public float getSpeedKmh() { return _speedKmh; }
    public float getSpeedMph() { return _speedMph; }
    public Object getExtra() { return _extra; }
    public float getLengthMeters() { return _lengthMeters; }
    public List getPoints() { return _points; }
    public List<Double> getBearings() { return _bearings; }
    public String getRoadName() { return  _roadName; }

    // Instances are created from statements only
    private RoadGeoObject()
    {

    }

    private long _wayId;
    private String _speedText;
    private float _speedKmh, _speedMph;
    private Object _extra;
    private float _lengthMeters;
    private List _points;
    private List _bearings;
    private String _roadName;
    private String _geometry;

    // Public static functions
    public static RoadGeoObject fromStatement(Stmt res)
    {
        RoadGeoObject obj = new RoadGeoObject();
        try
        {
            obj._wayId = res.column_int(1);
            String speedLimit = (res.column_string(2)).toLowerCase();
            obj._roadName = res.column_string(3).toLowerCase();
            obj._lengthMeters = (float)res.column_double(5);
            obj._geometry = res.column_string(6);
            obj._points = obj.parseGeometry();
            obj.computeBearings();

            //Process speed text
            obj._speedText = speedLimit;
            // The text is parsed as metres per second: 3.6 gives km/h and 2.236 gives mph, each
            // rounded to a whole number, so 25 becomes 90 km/h and 55.9, rounded to 56, mph.
            float parsedSpeedLimit = Float.valueOf(obj._speedText);
            obj._speedKmh = Math.round(parsedSpeedLimit * 3.6F);
            obj._speedMph = Math.round(parsedSpeedLimit * 2.236F);
        }
        catch (jsqlite.Exception e) { e.printStackTrace(); }
        return obj;
    }


    /**
     * Adds one bearing per pair of neighbouring points, so n points give n-1 entries and zero or
     * one point gives an empty list; angles lie in [0, 360) clockwise from north, taken from raw
     * degree differences.
     */
    private void computeBearings()
    {
        _bearings = new ArrayList();

        // @NOTE: Compute bearings of the individual segments
        for (int i=0; i<_points.size()-1; i++)
        {
            Location node1 = (Location)_points.get(i);
            double lat1 = node1.getLatitude();
            double lng1 = node1.getLongitude();

            Location node2 = (Location)_points.get(i+1);
            double lat2 = node2.getLatitude();
            double lng2 = node2.getLongitude();

            double latDiff = lat2 - lat1;
            // A zero difference is nudged to 1e-6 so atan2 never sees two zeros; a due-north
            // segment thus gets a bearing just above 0.
            if (latDiff == 0)
                latDiff = 1e-6;

            double lngDiff = lng2 - lng1;
            if (lngDiff == 0)
                lngDiff = 1e-6;

            double bearingDeg = 0;

            if (latDiff == 0 && lngDiff == 0)
                bearingDeg = -1;
            else
            {
                double bearing = Math.atan2(lngDiff * Math.PI/180, latDiff * Math.PI/180);

                // convert from radians to degrees
                bearingDeg = bearing * 180/Math.PI;

                // atan2 returns -180 to 180 degrees; a westward step (lngDiff -1, latDiff 1e-6)
                // gives about -90, which is shifted here to 270.
                if (bearingDeg < 0)
                    bearingDeg += 360;
            }

            _bearings.add(bearingDeg);
        }
    }

    /**
     * Expects WKT like LINESTRING(lng lat, lng lat), longitude first; points are split on a comma
     * plus space and coordinates on one space, and any piece that does not yield exactly two
     * tokens is skipped.
     */
    private List parseGeometry()
    {
        String workStr = _geometry.replace("LINESTRING(", "");
        workStr = workStr.replace(")", "");

        String [] pointsStrings = workStr.split(", ");

        List newPoints = new ArrayList();
        for (int i=0; i<pointsStrings.length; i++)
        {
            String [] coords = pointsStrings[i].split(" ");
            if (coords == null || coords.length != 2)
                continue;

            double lng = Double.valueOf(coords[0]);
            double lat = Double.valueOf(coords[1]);

            Location l = new Location("");
            l.setLatitude(lat);
            l.setLongitude(lng);
            newPoints.add(l);
        }

        return newPoints;
    }

    /**
     * Returns the smallest distance over all segments in metres, or Float.MAX_VALUE when there are
     * fewer than two points and the loop never runs.
     */
    public float distanceFrom(Location lastLocation)
    {
        float minDst = Float.MAX_VALUE;
        for (int i=0; i<_points.size() - 1; i++)
        {
            float dst = distanceToSegment(lastLocation, (Location)_points.get(i), (Location)_points.get(i+1));
            if (dst < minDst)
                minDst = dst;
        }

        return minDst;
    }

    // Utility function to compute distance from the location in question to the road segment
    private float distanceToSegment(Location location, Location start, Location end)
    {
        Location destination = new Location("");
        float lengthMeters = LocationUtils.distanceToSegment(location, start, end);

        // A positive result is used as is; otherwise the nearer endpoint wins, e.g. 40 m to start
        // and 25 m to end gives 25.
        if (lengthMeters > 0)
        {
            return lengthMeters;
        }

        // @NOTE: A simple distance between points will do then
        float distanceToStart = location.distanceTo(start);
        float distanceToEnd = location.distanceTo(end);

        return Math.min(distanceToStart, distanceToEnd);
    }
}
