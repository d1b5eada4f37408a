/*
 * Turns recorded locations into a smoothed track. findKeyPoints chains chords that inner points
 * stay near, findBoundaries marks around each chord junction a group of indices whose bearings
 * stray from the chords, and simplify merges close and overlapping groups and walks them in order.
 * Stretches between groups are redrawn on a straight chord; each group is redrawn straight or as a
 * Bezier curve anchored on its points, as isStraightRun decides. Every run appends its points to
 * the Track2 and one TrackPart flagged true for straight, false for curved; splitByValue
 * separately cuts points into equal-metric intervals.
 */
package com.pellatec.geometry;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.Track2;
import com.a.a.a.track.PairMetric;
import com.a.a.a.track.TimeInterval;
import com.pellatec.geometry.filter.Smoother;
import com.pellatec.geometry.filter.SmootherFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class PathSimplifier {

    /**
     * Both chord-to-chord turns must be below this for isStraightRun to call a group straight.
     */
    private static final double MAX_ANGLE_RAD = Math.toRadians(10);
    /**
     * findBoundaries compares this to absolute bearing differences in degrees.
     */
    private static final double MAX_DEVIATION_METERS = 5;

    public static boolean isInvalid(final LocationData point) {
        // A NaN speed alone does not count, since NaN < 2 is false.
        return Float.isNaN(point.getBearing()) || point.getSpeed() < 2;
    }

    // Greedily picks the longest segments whose inner points stay within their accuracy of the segment line.
    public static List<int[]> findKeyPoints(final List<LocationData> points) {
        final List<int[]> keyPoints = new ArrayList<int[]>();
        int keyPoint1 = 0;
        final int lastIndex = points.size() - 1;
        while (keyPoint1 < lastIndex) {
            // Ends are tried from the last point backward and the first one whose inner points all
            // lie within their own accuracy of the line is kept; neighbors have no inner points,
            // so progress is guaranteed. Chords share ends, e.g. [0,7], [7,12]; fewer than two
            // points give none.
            for (int keyPoint2 = lastIndex; keyPoint2 > keyPoint1; --keyPoint2) {
                boolean everythingInside = true;
                final LocationData a = points.get(keyPoint1);
                final LocationData b = points.get(keyPoint2);
                for (int i = keyPoint1 + 1; i < keyPoint2 && everythingInside; ++i) {
                    final LocationData c = points.get(i);
                    if (MathUtils.pointToLineDistance(
                            new double[] { a.getMercatorX(), a.getMercatorY() }
                            , new double[] { b.getMercatorX(), b.getMercatorY() }
                            , new double[] { c.getMercatorX(), c.getMercatorY() })
                            > c.getAccuracy()) {
                        everythingInside = false;
                    }
                }
                if (everythingInside) {
                    keyPoints.add(new int[] { keyPoint1, keyPoint2 });
                    keyPoint1 = keyPoint2;
                    break;
                }
            }
        }
        // pruneSegment both tests and removes, so these empty loops drop short chords from the
        // front, then the back, until a long one or none remains.
        while (!keyPoints.isEmpty() && pruneSegment(points, keyPoints, 0)) {
        }
        while (!keyPoints.isEmpty() && pruneSegment(points, keyPoints, keyPoints.size() - 1)) {
        }
        return keyPoints;
    }

    private static boolean pruneSegment(final List<LocationData> points, final List<int[]> keyPoints, final int segmentIndex) {
        final int[] keyPoint = keyPoints.get(segmentIndex);
        final LocationData segmentStart = points.get(keyPoint[0]);
        final LocationData segmentEnd = points.get(keyPoint[1]);
        final double dist = segmentStart.distanceTo(segmentEnd);
        final float accuracy = segmentStart.getAccuracy();
        // E.g. accuracies 8 and 6 with a distance of 12 < 14 drop the chord.
        if (dist < accuracy + segmentEnd.getAccuracy()) {
            keyPoints.remove(segmentIndex);
            return true;
        }
        return false;
    }

    public static void simplify(final List<LocationData> points, final Track2 result, final List<TimeInterval> parts) {
        final List<int[]> keyPoints = findKeyPoints(points);
        if (!keyPoints.isEmpty()) {
            final List<List<Integer>> allStraightEnds = new ArrayList<List<Integer>>();
            findBoundaries(points, keyPoints, allStraightEnds);
            mergeCloseGroups(points, allStraightEnds);
            final List<List<Integer>> mergedStraightEnds = MathUtils.mergeOverlapping(allStraightEnds);
            for (int i = 0; i < mergedStraightEnds.size(); ++i) {
                final List<Integer> group = mergedStraightEnds.get(i);
                // A leading straight run starts at the previous group's end, or the first chord's
                // start, and is emitted only when the group begins at least two indices later.
                // E.g. chords [0,10], [10,25] and group [7,13] give straight 0..7, group 7..13,
                // straight 13..25.
                final int segmentStart = i == 0 ? ListUtils.first(keyPoints)[0]
                        : ListUtils.last(mergedStraightEnds.get(i - 1));
                if (ListUtils.first(group) - segmentStart > 1) {
                    emitStraightSegment(points, segmentStart, ListUtils.first(group), result, parts);
                }
                if (isStraightRun(points, keyPoints, mergedStraightEnds, i)) {
                    emitStraightSegment(points, ListUtils.first(group), ListUtils.last(group), result, parts);
                }
                else {
                    emitCurvedSegment(points, ListUtils.first(group), ListUtils.last(group), result, parts);
                }
            }
            // No groups means a single chord, which is then emitted straight as a whole.
            final int lastPointIndex = mergedStraightEnds.isEmpty() ? ListUtils.last(keyPoints)[0]
                    : ListUtils.last(ListUtils.last(mergedStraightEnds));
            emitStraightSegment(points, lastPointIndex, ListUtils.last(keyPoints)[1], result, parts);
        }
    }

    private static void findBoundaries(final List<LocationData> points,
                                       final List<int[]> keyPoints, List<List<Integer>> groupBoundaries) {
        for (int i = 1; i < keyPoints.size(); ++i) {
            int index = keyPoints.get(i)[0];
            final int[] prevKeyPoint = keyPoints.get(i - 1);
            final LocationData segmentStart = points.get(prevKeyPoint[0]);
            final LocationData segmentEnd = points.get(prevKeyPoint[1]);
            // Compass-style bearing of the chord, clockwise from +Y: toward +Y gives 0, toward +X
            // gives 90.
            final float segmentAngle = (float)-(Math.toDegrees(Math.atan2(
                    segmentEnd.getMercatorY() - segmentStart.getMercatorY(),
                    segmentEnd.getMercatorX() - segmentStart.getMercatorX())) - 90);
            float maxDeviation = Float.MAX_VALUE;
            // Walks back from the junction to the nearest point whose bearing agrees within
            // MAX_DEVIATION_METERS, stopping at the chord's start otherwise; a NaN bearing also
            // stops it, since NaN > 5 is false. The forward walk below mirrors this into the next
            // chord.
            while (index > prevKeyPoint[0] && maxDeviation > MAX_DEVIATION_METERS) {
                --index;
                final float angle = points.get(index).getBearing();
                maxDeviation = Math.abs(GeoUtils.angleDifference(angle, segmentAngle));
            }
            final int index1 = index;
            final int[] nextKeyPoint = keyPoints.get(i);
            index = nextKeyPoint[0];
            final LocationData segmentStart2 = points.get(nextKeyPoint[0]);
            final LocationData segmentEnd2 = points.get(nextKeyPoint[1]);
            final float segmentAngle2 = (float)-(Math.toDegrees(Math.atan2(
                    segmentEnd2.getMercatorY() - segmentStart2.getMercatorY(),
                    segmentEnd2.getMercatorX() - segmentStart2.getMercatorX())) - 90);
            maxDeviation = Float.MAX_VALUE;
            while (index < nextKeyPoint[1] && maxDeviation > MAX_DEVIATION_METERS) {
                ++index;
                final float angle = points.get(index).getBearing();
                maxDeviation = Math.abs(GeoUtils.angleDifference(angle, segmentAngle2));
            }
            final int index2 = index;
            // Fixed-size list: mergeCloseGroups may set its elements, but mergeOverlapping must
            // copy it to grow it.
            groupBoundaries.add(Arrays.asList(new Integer[] { index1, index2 }));
        }
    }

    // extends a group up to the next one when their ends are closer than 15
    private static void mergeCloseGroups(final List<LocationData> points, final List<List<Integer>> groupBoundaries) {
        for (int i = 0; i < groupBoundaries.size() - 1; ++i) {
            final LocationData a = points.get(ListUtils.first(groupBoundaries.get(i + 1)));
            final LocationData b = points.get(ListUtils.last(groupBoundaries.get(i)));
            if (a.distanceTo(b) < 15) {
                // Equal bounds make mergeOverlapping join the two groups into one.
                groupBoundaries.get(i).set(1, groupBoundaries.get(i + 1).get(0));
            }
        }
    }

    private static void emitStraightSegment(final List<LocationData> points, final int startIndex, final int endIndex,
                                            final Track2 result, final List<TimeInterval> parts) {
        final LocationData startPoint = points.get(startIndex);
        final LocationData endPoint = points.get(endIndex);
        // Entry i, indexed absolutely, is the straight distance from the start to point i, and
        // totalDistance ends as the start-to-end distance, both needed before placing. E.g. end at
        // 100 and a point at 40 give u = 0.4; points beyond the end get u > 1.
        final double[] cumulativeDistances = new double[endIndex + 1];
        double totalDistance = 0;
        for (int i = startIndex + 1; i <= endIndex; ++i) {
            totalDistance = startPoint.distanceTo(points.get(i));
            cumulativeDistances[i] = totalDistance;
        }
        // Speed is copied when present, else the smoother is fed speedTo from the previous emitted
        // point; the run's first point then gets no speed set.
        final Smoother speedFilter = SmootherFactory.create(3);
        LocationData prevSimplifiedPoint = null;
        for (int i = startIndex; i <= endIndex; ++i) {
            final LocationData point = points.get(i);
            // Points are projected onto the start–end line by distance ratio. If the endpoints
            // coincide, every point is placed at the start point.
            final LocationData simplifiedPoint = interpolatePoint(startPoint, endPoint, 0,
                    totalDistance == 0 ? 1 : totalDistance, totalDistance == 0 ? 0 : cumulativeDistances[i]);
            simplifiedPoint.setTimestamp(point.getTimestamp());
            if (!Float.isNaN(point.getSpeed())) {
                simplifiedPoint.setSpeed(point.getSpeed());
            }
            else if (prevSimplifiedPoint != null) {
                simplifiedPoint.setSpeed(speedFilter.smooth(
                        new float[] {(float)prevSimplifiedPoint.speedTo(simplifiedPoint)})[0]);
            }
            result.addPoint(simplifiedPoint);
            prevSimplifiedPoint = simplifiedPoint;
        }
        parts.add(new TimeInterval.TrackPart(true, startPoint.getTimestamp(),
                endPoint.getTimestamp()));
    }

    private static void emitCurvedSegment(final List<LocationData> points, final int startIndex, final int endIndex,
                                          final Track2 result, final List<TimeInterval> parts) {
        final LocationData startPoint = points.get(startIndex);
        final LocationData endPoint = points.get(endIndex);
        // Every group point is an anchor, so the curve has degree count - 1 and passes through
        // only the first and last; more than 171 points make factorial throw
        // IllegalArgumentException.
        final double[][] bezierAnchors = new double[endIndex - startIndex + 1][];
        for (int i = startIndex; i <= endIndex; ++i) {
            final LocationData point = points.get(i);
            bezierAnchors[i - startIndex] = new double[] {point.getMercatorX(), point.getMercatorY()};
        }
        final Smoother speedFilter = SmootherFactory.create(3);
        LocationData prevSimplifiedPoint = null;
        for (int i = startIndex; i <= endIndex; ++i) {
            final LocationData point = points.get(i);
            // The curve parameter comes from each point's time fraction within the group, not its
            // position.
            final double[] xy = sampleBezier(bezierAnchors, startPoint.getTimestamp(),
                    endPoint.getTimestamp(), point.getTimestamp());
            // Curve X and Y go back to degrees through metersToDegrees and yToLatitude; altitude
            // and timestamp come from the source point.
            final LocationData simplifiedPoint = new LocationData(GeoUtils.yToLatitude(xy[1])
                    , GeoUtils.metersToDegrees(xy[0]), point.getAltitude()
                    , Float.NaN, 0, 0, point.getTimestamp());
            if (!Float.isNaN(point.getSpeed())) {
                simplifiedPoint.setSpeed(point.getSpeed());
            }
            else if (prevSimplifiedPoint != null) {
                simplifiedPoint.setSpeed(speedFilter.smooth(
                        new float[] {(float)prevSimplifiedPoint.speedTo(simplifiedPoint)})[0]);
            }
            result.addPoint(simplifiedPoint);
            prevSimplifiedPoint = simplifiedPoint;
        }
        parts.add(new TimeInterval.TrackPart(false, startPoint.getTimestamp(),
                endPoint.getTimestamp()));
    }

    public static LocationData interpolatePoint(final LocationData startPoint, final LocationData endPoint,
                                                final double segmentStart, final double segmentEnd, final double point) {
        final LocationData result = new LocationData();
        // u = 0 gives the start, 1 the end, other values interpolate or extrapolate linearly; e.g.
        // 0..50 at 25 gives the midpoint. Only setMercatorX and setMercatorY are called here.
        final double u = (point - segmentStart) / (segmentEnd - segmentStart);
        result.setMercatorX(startPoint.getMercatorX() + u * (endPoint.getMercatorX() - startPoint.getMercatorX()));
        result.setMercatorY(startPoint.getMercatorY() + u * (endPoint.getMercatorY() - startPoint.getMercatorY()));
        return result;
    }

    /**
     * Sample approximated Bezier curve.
     * @return (x,y) of point
     */
    public static double[] sampleBezier(final double[][] anchors,
                                        final long segmentStart, final long segmentEnd, final long point) {
        // The double cast avoids long division: start 1000, end 3000, point 1500 give t = 0.25.
        final double t = (point - segmentStart) / (double) (segmentEnd - segmentStart);
        return BezierCurve.evaluate(t, anchors);
    }

    private static boolean isStraightRun(final List<LocationData> points, final List<int[]> keyPoints,
                                         final List<List<Integer>> mergedStraightEnds, final int i) {
        // Compares three chords: run start to group start, across the group, and group end to the
        // next group's start or the last chord's end.
        final int start = i == 0 ? ListUtils.first(keyPoints)[0] : ListUtils.last(mergedStraightEnds.get(i - 1));
        final int end = i == mergedStraightEnds.size() - 1 ? ListUtils.last(keyPoints)[1]
                : ListUtils.first(mergedStraightEnds.get(i + 1));
        final double[] v1 = segmentVector(points, start, ListUtils.first(mergedStraightEnds.get(i)));
        final double[] v2 = segmentVector(points, ListUtils.first(mergedStraightEnds.get(i)),
                ListUtils.last(mergedStraightEnds.get(i)));
        final double[] v3 = segmentVector(points, ListUtils.last(mergedStraightEnds.get(i)), end);
        final double da = MathUtils.angleBetween(v1, v2);
        final double db = MathUtils.angleBetween(v2, v3);
        // A zero-length chord makes angleBetween NaN, so the group is drawn curved.
        return da < MAX_ANGLE_RAD && db < MAX_ANGLE_RAD;
    }

    private static double[] segmentVector(final List<LocationData> points, final int start, final int end) {
        final LocationData a = points.get(start);
        final LocationData b = points.get(end);
        return new double[] {b.getMercatorX() - a.getMercatorX(), b.getMercatorY() - a.getMercatorY()};
    }

    // Splits the points into time intervals with the same metric value.
    public static void splitByValue(List<LocationData> points, List<TimeInterval> speedLimitParts, PairMetric metric) {
        // Intervals close at the last point before a change: values 50, 50, 30 at times 0, 1, 2
        // give (50, 0..1) and (30, 2..2).
        ListIterator<LocationData> iter = points.listIterator();
        float prevSpeedLimit = Float.NaN;
        long previousChangePoint = 0;
        while (iter.hasNext()) {
            final LocationData point = iter.next();
            final float speedLimit = metric.weight(point.getLatitude(), point.getLongitude());
            // A NaN value restarts like the first point, so NaN runs get no interval unless they
            // reach the last point.
            if (Float.isNaN(prevSpeedLimit)) {
                previousChangePoint = point.getTimestamp();
            }
            else if (prevSpeedLimit != speedLimit) {
                // The first previous() returns the current point again, the second its
                // predecessor; the two next() calls restore the cursor.
                iter.previous();
                final long prevTimestamp = iter.previous().getTimestamp();
                iter.next();
                iter.next();
                speedLimitParts.add(new TimeInterval.SpeedLimit(prevSpeedLimit,
                        previousChangePoint, prevTimestamp));
                previousChangePoint = point.getTimestamp();
            }
            // The last point closes the open interval; one point gives a zero-length interval, and
            // an empty list gives none.
            if (!iter.hasNext()) {
                speedLimitParts.add(new TimeInterval.SpeedLimit(speedLimit,
                        previousChangePoint, point.getTimestamp()));
            }
            prevSpeedLimit = speedLimit;
        }
    }

}
