/*
 * Scores each corner, meaning each track part not marked straight, by its single largest lateral
 * value. A subclass collects time-stamped values inside the corner's time range; score() picks the
 * largest and maps it to a band from 5 (at least 1.0) to 1 (at least 7.0), keyed by that value's
 * time. The GPS subclass estimates lateral acceleration from three consecutive location points;
 * the accelerometer subclass uses the absolute longitude of each position fix.
 */
package com.example.driving.core.analysis.scoring;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.PositionFix;
import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;
import com.pellatec.geometry.GeoUtils;
import com.pellatec.geometry.MathUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public abstract class CorneringScorer implements Scorer {
    /**
     * sourceName() is called during base-class construction; subclasses return static constants,
     * which are ready by then.
     */
    private final Logger log = Logger.getLogger(sourceName());

    protected abstract String sourceName();
    protected abstract double[] thresholds();
    protected abstract void collectEvents(Collection<ScoredEvent> events,
            Track2 track, TimeInterval corner);

    /**
     * Returns 5 minus the index of the highest threshold reached: 4.2 fails 7.0 and 5.0, meets
     * 3.75 at index 2 and gives 3.0; a value below 1.0 gives null.
     */
    private Double bandFor(double v) {
        for (int i = thresholds().length-1; i >= 0; --i) {
            if (v >= thresholds()[i]) {
                return 5.0d-i;
            }
        }
        return null;
    }

    @Override
    public Map<Long, Double> score(Track2 track, List<TimeInterval> intervals) {
        Map<Long,Double> rsp = new LinkedHashMap<Long,Double>();

        for (TimeInterval interval : intervals) {
            if ((interval instanceof TimeInterval.TrackPart) && !((TimeInterval.TrackPart)interval).isStraight()) {
                Collection<ScoredEvent> events = new ArrayList<ScoredEvent>();
                collectEvents(events, track, interval);
                Collections.sort((List<ScoredEvent>)events);
                // A corner with no values adds no entry, and this check also keeps it.next() below
                // from throwing NoSuchElementException on an empty list.
                if (events.isEmpty()) {
                    continue;
                }

                Iterator<ScoredEvent> it = events.iterator();
                ScoredEvent max = it.next();
                while (it.hasNext()) {
                    ScoredEvent candidate = it.next();
                    // The strict comparison keeps the earliest event among equal maxima, since the
                    // list is in time order.
                    if (candidate.getSpeed() > max.getSpeed()) {
                        max = candidate;
                    }
                }

                Double band = bandFor(max.getSpeed());
                if (band != null) {
                    rsp.put(max.getTime(), band);
                }
                log.finer(String.format(Locale.ROOT,"%.1f %s", band, max));

            }
        }

        return rsp;
    }

    public static class GpsCorneringScorer extends CorneringScorer {
        private static final double[] thresholds = new double[]{1.0,2.5,3.75,5.0,7.0};
        private static final String label = "   Cornering[TG]";

        @Override
        protected String sourceName() {
            return label;
        }

        @Override
        protected double[] thresholds() {
            return thresholds;
        }

        @Override
        protected void collectEvents(Collection<ScoredEvent> output,
                Track2 track, TimeInterval corner) {
            List<LocationData> locations = track.pointsOfTypeBetween(LocationData.class, corner.getStartTime(), corner.getEndTime());

            // Each interior point is paired with its two neighbours, so a corner with fewer than
            // three points gives no events.
            for (int i = 1; i < locations.size()-1; i++) {
                double r = MathUtils.circumradius(
                        locations.get(i-1).getMercatorX(), locations.get(i-1).getMercatorY(),
                        locations.get(i).getMercatorX(), locations.get(i).getMercatorY(),
                        locations.get(i+1).getMercatorX(), locations.get(i+1).getMercatorY());

                // Speed squared over the radius of the circle through the three Mercator points;
                // speed 10 and radius 50 give 2.0.
                double acceleration = Math.pow(locations.get(i).getSpeed(), 2.0)/r;

                double trueDistance = GeoUtils.distanceMeters(locations.get(i), locations.get(i-1));

                // Scaled by half the squared distance to the previous point plus 0.5: with 2.0
                // from above, 1 m gives 2.0*(0.5+0.5)=2.0 and 3 m gives 2.0*(4.5+0.5)=10.0.
                double directedAcceleration = acceleration *
                        (Math.pow(trueDistance,2.0)/2.0+0.5);

                // A NaN result from any of the steps above is dropped rather than scored.
                if (!Double.isNaN(directedAcceleration)) {
                    output.add(new ScoredEvent(directedAcceleration,
                            ScoredEvent.Sources.GPS,
                            locations.get(i).getTimestamp()));
                }
            }
        }
    }

    public static class AccelerometerCorneringScorer extends CorneringScorer {
        private static final double[] thresholds = new double[]{1.0,2.5,3.75,5.0,7.0};
        private static final String label = "   Cornering[TA]";

        @Override
        protected String sourceName() {
            return label;
        }

        @Override
        protected double[] thresholds() {
            return thresholds;
        }

        @Override
        protected void collectEvents(Collection<ScoredEvent> events,
                Track2 track, TimeInterval corner) {
            for (PositionFix pf : track.pointsOfTypeBetween(PositionFix.class, corner.getStartTime(), corner.getEndTime())) {
                double d = Math.abs(pf.getLongitude());
                if (!Double.isNaN(d)) {
                    events.add(new ScoredEvent(d, ScoredEvent.Sources.ACCELEROMETER, pf.getTimestamp()));
                }
            }

        }
    }
}
