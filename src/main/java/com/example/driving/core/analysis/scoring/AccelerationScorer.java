/*
 * Turns a time series of acceleration values into scored events. A subclass supplies the values, a
 * name and five ascending thresholds. score() sorts the values by time, finds each run that rises
 * above the lowest threshold and later drops below zero, and records the run's peak as a band from
 * 5 (lowest threshold) to 1 (highest). The GPS subclass derives values from speed changes between
 * location points; the accelerometer subclass reads them from position fixes.
 */
package com.example.driving.core.analysis.scoring;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.PositionFix;
import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public abstract class AccelerationScorer implements Scorer {
    /**
     * sourceName() runs during base-class construction, before subclass instance fields are set;
     * both subclasses return a static constant, which is already initialized by then.
     */
    private final Logger log = Logger.getLogger(sourceName());

    protected abstract String sourceName();
    protected abstract double[] thresholds();
    protected abstract void collectEvents(Collection<ScoredEvent> events,
            Track2 track, List<TimeInterval> intervals);

    /**
     * Searches from the highest threshold down and returns 5 minus the index of the first
     * threshold v reaches: v=2.5 fails 3.6 and 3.0, meets 2.4 at index 2 and gives 3.0, while v
     * below 1.2 gives null.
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
    public Map<Long,Double> score(Track2 track, List<TimeInterval> intervals) {
        Map<Long,Double> rsp = new LinkedHashMap<Long,Double>();
        Collection<ScoredEvent> scores = new ArrayList<ScoredEvent>();

        collectEvents(scores, track, intervals);
        // The cast holds because the collection is the ArrayList above; sorting uses ScoredEvent's
        // time order, which the run detection below relies on.
        Collections.sort((List<ScoredEvent>)scores);

        boolean overTreshold = false;
        ScoredEvent max = null;
        for (ScoredEvent event : scores) {
            if (!overTreshold && event.getSpeed() > thresholds()[0]) {
                overTreshold = true;
                max = event;
            }
            if (overTreshold && event.getSpeed() > max.getSpeed()) {
                max = event;
            }

            // Only a negative value ends a run, so values between zero and the threshold keep it
            // open; a run still open after the last event adds nothing.
            if (overTreshold && event.getSpeed() < 0d) {
                overTreshold = false;

                Double band = bandFor(max.getSpeed());
                log.finer(String.format(Locale.ROOT,"%.1f %s", band, max));
                if (band != null) {
                    // Keyed by the peak's time, so an entry with the same time is replaced.
                    rsp.put(max.getTime(), band);
                }
            }
        }

        return rsp;
    }

    public static class AccelerometerAccelerationScorer extends AccelerationScorer {
        private static final double[] thresholds = new double[]{1.2,1.8,2.4,3.0,3.6};
        private static final String label = "Acceleration[AA]";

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
                Track2 track, List<TimeInterval> intervals) {
            // Each non-NaN latitude of a PositionFix is taken as the value, stamped with the fix's
            // time.
            for (PositionFix pf : track.pointsOfType(PositionFix.class)) {
                double d = pf.getLatitude();
                if (!Double.isNaN(d)) {
                    events.add(new ScoredEvent(d, ScoredEvent.Sources.ACCELEROMETER, pf.getTimestamp()));
                }
            }
        }
    }

    public static class GpsAccelerationScorer extends AccelerationScorer {
        private static final double[] thresholds = new double[]{1.2,1.8,2.4,3.0,3.6};
        private static final String label = "Acceleration[AG]";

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
                Track2 track, List<TimeInterval> intervals) {
            LocationData ld,pd;
            ld = pd = null;

            List<LocationData> inISet = track.pointsOfType(LocationData.class);

            for (LocationData datum : inISet) {
                if (Float.isNaN(datum.getSpeed())) continue;

                ld = datum;

                if (pd == null) {
                    pd = ld;
                    continue;
                }

                long millisPassed = ld.getTimestamp() - pd.getTimestamp();
                // Gaps of 500 ms or less are skipped, and the baseline stays until a gap exceeds
                // 500 ms.
                if (millisPassed <= 500) continue;

                float speedIncreaseMps = ld.getSpeed() - pd.getSpeed();
                // Speed change per millisecond times 1000 gives change per second: 10 to 12 over
                // 800 ms gives 2/800*1000 = 2.5, stamped at the later point.
                events.add(new ScoredEvent((speedIncreaseMps / millisPassed) * 1000, ScoredEvent.Sources.GPS, ld.getTimestamp()));
                pd = ld;
            }

        }
    }

}
