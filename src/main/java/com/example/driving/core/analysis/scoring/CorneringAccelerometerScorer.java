/*
 * Scores runs of strong lateral accelerometer readings, taking the absolute longitude of each
 * position fix as the value, once for every track part marked straight. Each run opens above 1.2,
 * keeps its peak and closes at or below 1.2; its peak gets a band from 5 down to 1.
 */
package com.example.driving.core.analysis.scoring;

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

public class CorneringAccelerometerScorer implements Scorer {
    private static final double[] thresholds = new double[]{1.2,1.8,2.4,3.0,3.6};
    private static final String label = "   Cornering[SA]";
    private static final Logger log = Logger.getLogger(label);

    /**
     * Highest-first search returning 5 minus the matched index: a peak of 1.9 meets 1.8 at index 1
     * and gives 4.0.
     */
    private Double bandFor(double v) {
        for (int i = thresholds.length-1; i >= 0; --i) {
            if (v >= thresholds[i]) {
                return 5.0d-i;
            }
        }
        return null;
    }


    @Override
    public Map<Long, Double> score(Track2 track, List<TimeInterval> intervals) {
        Map<Long,Double> rsp = new LinkedHashMap<Long,Double>();

        for (TimeInterval interval : intervals) {
            if ((interval instanceof TimeInterval.TrackPart) && ((TimeInterval.TrackPart)interval).isStraight()) {
                Collection<ScoredEvent> scores = new ArrayList<ScoredEvent>();

                // pointsOfType gets no interval bounds here, unlike pointsOfTypeBetween elsewhere,
                // so each straight part makes the same call and writes to the same time keys.
                for (PositionFix pf : track.pointsOfType(PositionFix.class)) {
                    // The absolute value is taken, so no value is ever below 0. A run therefore
                    // closes when the value falls back to the opening threshold.
                    double d = Math.abs(pf.getLongitude());
                    if (!Double.isNaN(d)) {
                        scores.add(new ScoredEvent(d, ScoredEvent.Sources.ACCELEROMETER, pf.getTimestamp()));
                    }
                }

                // The run detection below needs time order, which ScoredEvent's comparison
                // supplies.
                Collections.sort((List<ScoredEvent>)scores);

                boolean overTreshold = false;
                ScoredEvent max = null;
                for (ScoredEvent event : scores) {
                    if (!overTreshold && event.getSpeed() > thresholds[0]) {
                        overTreshold = true;
                        max = event;
                    }
                    if (overTreshold && event.getSpeed() > max.getSpeed()) {
                        max = event;
                    }

                    // A run still open when the fixes end is not recorded.
                    if (overTreshold && event.getSpeed() <= thresholds[0]) {
                        overTreshold = false;

                        Double band = bandFor(max.getSpeed());
                        log.finer(String.format(Locale.ROOT,"%.1f %s", band, max));
                        if (band != null) {
                            rsp.put(max.getTime(), band);
                        }
                    }
                }
            }
        }

        return rsp;
    }
}
