package com.pellatec.geometry;

import static org.junit.Assert.assertEquals;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PathSimplifierTest
{
    /**
     * North for 200 m with every other fix 2 m off to the east, a quarter turn to the east of
     * radius 30 m, then east for 200 m, at 10 m/s.
     */
    static List<LocationData> cornerPath()
    {
        List<LocationData> points = new ArrayList<>();
        double x0 = GeoUtils.degreesToMeters(8), y0 = GeoUtils.latitudeToY(50);
        long t = 0;
        for (int i = 0; i <= 20; i++, t += 1000)
        {
            points.add(point(x0 + 2 * (i % 2), y0 + 10 * i, 0, t));
        }
        for (int i = 1; i < 5; i++, t += 1000)
        {
            double a = Math.PI / 2 * i / 5;
            points.add(point(x0 + 30 - 30 * Math.cos(a), y0 + 200 + 30 * Math.sin(a), (float) Math.toDegrees(a), t));
        }
        for (int i = 0; i <= 20; i++, t += 1000)
        {
            points.add(point(x0 + 30 + 10 * i, y0 + 230, 90, t));
        }
        return points;
    }

    private static LocationData point(double x, double y, float bearing, long t)
    {
        LocationData p = new LocationData(0, 0, 0, bearing, 10, 3, t);
        p.setMercatorX(x);
        p.setMercatorY(y);
        return p;
    }

    @Test
    public void aCornerIsSplitIntoStraightAndCurvedParts()
    {
        List<LocationData> points = cornerPath();
        Track2 track = new Track2();
        List<TimeInterval> parts = new ArrayList<>();
        PathSimplifier.simplify(points, track, parts);
        assertEquals(3, parts.size());
        long[][] spans = {{0, 20000}, {20000, 25000}, {25000, 45000}};
        for (int i = 0; i < spans.length; i++)
        {
            TimeInterval.TrackPart part = (TimeInterval.TrackPart) parts.get(i);
            assertEquals(i != 1, part.isStraight());
            assertEquals(spans[i][0], part.getStartTime());
            assertEquals(spans[i][1], part.getEndTime());
        }
        // The jittered fixes of the first leg are put back on the line it follows.
        for (LocationData p : track.pointsOfTypeBetween(LocationData.class, 0, 20000))
        {
            assertEquals(8, p.getLongitude(), 1e-9);
        }
        assertEquals(points.size(), track.getPoints().size());
    }
}
