/*
 * Time-ordered collection of mixed Timestamped points, kept in a TreeSet sorted by BY_TIME. The
 * set treats equal timestamps as duplicates, so adding a point whose timestamp is already present
 * keeps the earlier point and drops the new one.
 */
package com.a.a.a.track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Track2 {
    private SortedSet<Timestamped> points;

    public long getStartTime() {
        // first() throws NoSuchElementException on an empty track, which is why pointsOfType
        // checks for emptiness first.
        return this.points.first().getTimestamp();
    }

    public long getEndTime() {
        return this.points.last().getTimestamp();
    }

    public List<Timestamped> getPoints() {
        // Returns a copy, so changes to the list do not affect the track.
        return new ArrayList<Timestamped>(this.points);
    }

    public <T extends Timestamped> List<T> pointsOfType(Class<T> klass) {
        if (this.points.isEmpty()) {
            return Collections.emptyList();
        } else {
            return pointsOfTypeBetween(klass, this.getStartTime(), this.getEndTime());
        }
    }

    public <T extends Timestamped> List<T> pointsOfTypeBetween(Class<T> klass, long startTime, long endTime) {
        List<T> filtered = new ArrayList<>();

        for (Timestamped point : this.points) {
            // Subclasses of klass match too; both bounds are inclusive, and walking the sorted set
            // keeps the result in time order.
            if (klass.isAssignableFrom(point.getClass()) &&
                    point.getTimestamp() >= startTime && point.getTimestamp() <= endTime) {
                filtered.add((T) point);
            }
        }

        return filtered;
    }

    public void addPoint(Timestamped point) {
        this.points.add(point);
    }

    public Track2() {
        this.points = new TreeSet<>(Timestamped.BY_TIME);
    }

}
