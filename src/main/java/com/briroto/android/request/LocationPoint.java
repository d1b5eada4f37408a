/*
 * Holds a circular place (centre latitude and longitude, radius, accuracy and an optional id) and
 * exposes it through the Region and LocationEvent accessors. It also carries public tracking
 * fields: an 8-slot timestamp history, best accuracy and distance, a time value, and visited and
 * processed flags. It reads and writes its geometry to a Node under the keys lat, lng, rds, acc
 * and id.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.core.Region;
import com.briroto.android.hal.StringUtil;

class LocationPoint implements Region, com.briroto.android.core.LocationEvent
{
    private String id;
    private double lat, lng;
    private double radius, accuracy;

    public static final int HISTORY_SIZE = 8;
    public long[] timestamps = new long[HISTORY_SIZE];
    public float bestAccuracy, bestDistance;
    public long time;
    public boolean visited;
    public boolean processed;

    public LocationPoint(double lat, double lng, double radius, double accuracy, String id)
    {
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.accuracy = accuracy;
        this.id = id;
        // time and both best values start at the largest value their type can hold, and visited
        // and processed start false.
        this.time = Long.MAX_VALUE;
        this.bestAccuracy = Float.MAX_VALUE;
        this.bestDistance = Float.MAX_VALUE;
        this.visited = false;
        this.processed = false;
        for (int ii = 0; ii < HISTORY_SIZE; ++ii) {
            timestamps[ii] = 0;
        }
    }

    @Override
    public double getMembers()
    {
        // getMembers returns the radius, and getFirst below returns the accuracy.
        return radius;
    }

    @Override
    public double getFirst()
    {
        return accuracy;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public boolean remove()
    {
        // remove does not change anything; it returns GeoLocation.isValidLatLng for the stored
        // coordinates.
        return GeoLocation.isValidLatLng(lat, lng);
    }

    @Override
    public double isVisible()
    {
        // isVisible returns the latitude.
        return lat;
    }

    @Override
    public double getLng()
    {
        return lng;
    }

    @Override
    public int getLatE6()
    {
        // The cast truncates toward zero: lat 37.4219999 gives 37421999.9, which becomes 37421999,
        // and lng -122.0840575 gives -122084057.5, which becomes -122084057.
        return (int)(1000000.0 * lat);
    }

    @Override
    public int getLngE6()
    {
        return (int)(1000000.0 * lng);
    }

    @Override
    public boolean isSameAs(Identity other)
    {
        // A null argument makes the method return false, and an argument that is not a
        // LocationPoint throws ClassCastException at the cast. Equality depends only on the id.
        LocationPoint cast = (LocationPoint) other;
        return ((cast != null) && StringUtil.isEqual(id, cast.id));
    }

    @Override
    public void writeTo(Node node, int fields)
    {
        node.put(StringUtil.literal("lat"), lat);
        node.put(StringUtil.literal("lng"), lng);
        node.put(StringUtil.literal("rds"), radius);
        node.put(StringUtil.literal("acc"), accuracy);
        // The id key is written only for a non-empty id, while readFrom always reads it.
        if (!StringUtil.isEmpty(id))
        {
            node.put(StringUtil.literal("id"), id);
        }
    }

    @Override
    public void readFrom(Node node)
    {
        lat = node.getDouble(StringUtil.literal("lat"));
        lng = node.getDouble(StringUtil.literal("lng"));
        radius = node.getDouble(StringUtil.literal("rds"));
        accuracy = node.getDouble(StringUtil.literal("acc"));
        id = node.getString(StringUtil.literal("id"));
    }
}
