package com.briroto.android.sync;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Progress;
import com.briroto.android.api.ProgressEditor;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.request.GeoLocation;

import java.util.Enumeration;

/**
 * Converts a ticket's location history to and from JSON arrays.
 */
public class LocationCodec
{
    /**
     * Serialize locations to JSON
     */
    public static void writeLocations(Ticket src, Node dst)
    {
        // Make sure we have locations
        Progress progress = src.getProgress();
        if (null == progress.getLocations() || progress.getLocations().length() == 0)
        {
            return;
        }

        // Add to collection
        int count = 0;
        // Each point is [time, latE6, lonE6, speed*100, bearing, altitude, hAccuracy, vAccuracy],
        // with a null node for any value that is missing. For example, a speed of 1.5 is written
        // as 150.0.
        for (Enumeration<Location> it = progress.getLocations().elements(); it.hasMoreElements(); count++)
        {
            // Get the location
            Node point = Builder.createNode(1);
            Location loc = it.nextElement();

            // Time and coordinates
            point.addLong(loc.getTime());
            point.addLong((long) loc.getLatitudeE6());
            point.addLong((long) loc.getLongitudeE6());

            // Only write valid values, a null node otherwise
            if (loc.hasSpeed())
            {
                point.addDouble(loc.getSpeed() * 100.0f);
            }
            else
            {
                point.add(Builder.createNode(64));
            }
            if (loc.hasBearing())
            {
                point.addDouble(loc.getBearing());
            }
            else
            {
                point.add(Builder.createNode(64));
            }
            if (loc.hasAltitude())
            {
                point.addDouble(loc.getAltitude());
            }
            else
            {
                point.add(Builder.createNode(64));
            }
            if (loc.hasHAccuracy())
            {
                point.addDouble(loc.getHAccuracy());
            }
            else
            {
                point.add(Builder.createNode(64));
            }
            if (loc.hasVAccuracy())
            {
                point.addDouble(loc.getVAccuracy());
            }
            else
            {
                point.add(Builder.createNode(64));
            }

            // Add to the list
            dst.add(point);
        }
    }


    /**
     * Write simplifed location strings
     *
     * @param src Location source
     * @param dst Destination for locations
     */
    public static void writeLocationStrings(Ticket src, Node dst)
    {
        // Make sure we have locations
        Progress progress = src.getProgress();
        if (null == progress.getLocations() || progress.getLocations().length() == 0)
        {
            return;
        }

        // Each location is written as one comma separated string
        StringBuilder buf = new StringBuilder(30);
        int count = 0;
        // Each point is written as "lat,lon,bearing,time". The buffer is reset after every entry
        // so that it can be reused.
        for (Enumeration<Location> it = progress.getLocations().elements(); it.hasMoreElements(); count++)
        {
            // Get the location, write it out
            Location loc = it.nextElement();
            buf.append(loc.getLatitude()).append(',');
            buf.append(loc.getLongitude()).append(',');
            buf.append(loc.getBearing()).append(',');
            buf.append(loc.getTime());
            dst.addString(buf.toString());
            buf.setLength(0);
        }
    }


    /**
     * Deserialize locations from JSON matrix
     */
    public static Progress readLocations(Node src)
    {
        // Traverse the JSON
        ProgressEditor editor = ApiFactory.newDirectory();
        Collection2<Node> array = src.getList();
        int len = array.length();
        for (int i = 0; i < len; i++)
        {
            Collection2<Node> entry = array.at(i).getList();

            // Each entry reads eight fields. Coordinates are divided by 1e6, so 47600000 becomes
            // 47.6. Speed is divided by 100, and null fields become NaN.
            // GeoLocation takes time, latitude, longitude, altitude, bearing, accuracy, speed and
            // vertical accuracy.
            editor.add(new GeoLocation(
                entry.at(0).getLong(),
                entry.at(1).getDouble()/1.0e6,
                entry.at(2).getDouble()/1.0e6,
                entry.at(5).isNull() ? Float.NaN : ((float)entry.at(5).getDouble()),
                entry.at(4).isNull() ? Float.NaN : ((float)entry.at(4).getDouble()),
               entry.at(6).isNull() ? Float.NaN : ((float)entry.at(6).getDouble()),
                entry.at(3).isNull() ? Float.NaN : ((float)(entry.at(3).getDouble()/100.0)),
               entry.at(7).isNull() ? Float.NaN : ((float)entry.at(7).getDouble())
            ));

        }

        // We are done
        return editor.getProgress();
    }
}
