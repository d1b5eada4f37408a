/*
 * Mirrors the acceleration scoring for deceleration. A subclass supplies time-stamped values and
 * five descending negative thresholds. score() sorts the values by time, opens a run when a value
 * falls below the first threshold, tracks the most negative value, and closes the run when a value
 * rises above zero. The run's minimum is scored from 5 (first threshold) to 1 (deepest). GPS
 * values come from speed changes between location points, accelerometer values from position
 * fixes.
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

public abstract class BrakingScorer implements Scorer {
    /**
     * sourceName() is called before subclass fields are set; both subclasses answer from static
     * constants, which are ready by then.
     */
    private final Logger log = Logger.getLogger(sourceName());

    protected abstract String sourceName();
    protected abstract double[] thresholds();
    protected abstract void collectEvents(Collection<ScoredEvent> events, Track2 track,
            List<TimeInterval> intervals);

    /**
     * Walks from the deepest threshold up and returns 5 minus the index of the first one v is at
     * or below: v=-2.0 passes -3.6, -3.0 and -2.4, then meets -1.8 at index 1 and gives 4.0.
     */
    private Double bandFor(double v) {
        for (int i = thresholds().length-1; i >= 0; --i) {
            if (v <= thresholds()[i]) {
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
        Collections.sort((List<ScoredEvent>)scores);

        boolean overTreshold = false;
        ScoredEvent min = null;
        for (ScoredEvent event : scores) {
            if (!overTreshold && event.getSpeed() < thresholds()[0]) {
                overTreshold = true;
                min = event;
            }
            // Keeps the lowest value seen since the run opened, so the deepest deceleration is the
            // one scored.
            if (overTreshold && event.getSpeed() < min.getSpeed()) {
                min = event;
            }

            // Only a positive value ends a run; a run still open after the last event is not
            // recorded.
            if (overTreshold && event.getSpeed() > 0) {
                overTreshold = false;

                Double band = bandFor(min.getSpeed());
                log.finer(String.format(Locale.ROOT,"%.1f %s", band, min));

                if (band != null) {
                    rsp.put(min.getTime(), band);
                }
            }
        }

        return rsp;
    }

    public static class GpsBrakingScorer extends BrakingScorer {
        private static final double[] thresholds = new double[]{-1.2,-1.8,-2.4,-3.0,-3.6};
        private static final String label = "     Braking[AG]";

        @Override
        protected void collectEvents(Collection<ScoredEvent> events, Track2 track, List<TimeInterval> intervals) {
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
                // Short gaps are skipped, and the baseline stays until a gap exceeds 500 ms.
                if (millisPassed <= 500) continue;

                float speedIncreaseMps = ld.getSpeed() - pd.getSpeed();
                // Negative for a speed drop: 15 to 12 over 1000 ms gives -3/1000*1000 = -3.0,
                // stamped at the later point.
                events.add(new ScoredEvent(
                        (speedIncreaseMps / millisPassed) * 1000,
                        ScoredEvent.Sources.GPS,
                        ld.getTimestamp()));
                pd = ld;
            }
        }

        @Override
        protected double[] thresholds() {
            return thresholds;
        }

        @Override
        protected String sourceName() {
            return label;
        }
    }

    public static class AccelerometerBrakingScorer extends BrakingScorer {
        private static final double[] thresholds = new double[]{-1.2,-1.8,-2.4,-3.0,-3.6};
        private static final String label = "     Braking[AA]";

        @Override
        protected void collectEvents(Collection<ScoredEvent> events, Track2 track, List<TimeInterval> intervals) {
            // Each non-NaN latitude of a fix is the value, as in the accelerometer acceleration
            // scorer.
            for (PositionFix pf : track.pointsOfType(PositionFix.class)) {
                double d = pf.getLatitude();
                if (!Double.isNaN(d)) {
                    events.add(new ScoredEvent(d, ScoredEvent.Sources.ACCELEROMETER, pf.getTimestamp()));
                }
            }
        }

        @Override
        protected double[] thresholds() {
            return thresholds;
        }

        @Override
        protected String sourceName() {
            return label;
        }
    }
}
