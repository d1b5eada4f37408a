/*
 * Scores hard stops from GPS speed. Points faster than 5 are held in a queue limited to the last
 * 3100 ms. When a point at or below 5 arrives while the queue holds any, the fastest queued speed
 * is scored, keyed by the slow point's time, and the queue is cleared. Higher speeds before the
 * stop give lower bands.
 */
package com.example.driving.core.analysis.scoring;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Logger;

public class BrakingSpeedScorer implements Scorer {
    private static final double minSpeed = 5;
    private static final long windowMillis = 3100;
    private static final double[] speedBands = new double[]{20f, 17f, 14f, 11f, 8f};
    private static final String label = "     Braking[VG]";
    private static final Logger log = Logger.getLogger(label);

    /**
     * Checks bounds from 20 down: 15 fails 20 and 17, meets 14 at index 2 and gives 3.0; anything
     * below 8 gives null.
     */
    private Double bandFor(double speed) {
        for (int i = 0; i < speedBands.length; ++i) {
            if (speed >= speedBands[i]) {
                return 1.0d+i;
            }
        }

        return null;
    }

    @Override
    public Map<Long, Double> score(Track2 track, List<TimeInterval> intervals) {
        Queue<LocationData> suspectedQ = new LinkedList<LocationData>();
        Map<Long,Double> rsp = new LinkedHashMap<Long,Double>();

        for (LocationData datum : track.pointsOfType(LocationData.class)) {
            // Removing only from the head assumes points arrive in time order; entries more than
            // 3100 ms older than this point drop out.
            while (!suspectedQ.isEmpty() && datum.getTimestamp() - suspectedQ.peek().getTimestamp() > windowMillis) {
                suspectedQ.poll();
            }

            if (datum.getSpeed() <= minSpeed && !suspectedQ.isEmpty()) {
                double max = 0f;
                long tMax = 0;
                for (LocationData suspect : suspectedQ) {
                    // The strict comparison keeps the earliest of equal speeds; tMax is used only
                    // in the log line.
                    if (suspect.getSpeed() > max) {
                        max = suspect.getSpeed();
                        tMax = suspect.getTimestamp();
                    }
                }

                Double band = bandFor(max);
                if (band != null) {
                    rsp.put(datum.getTimestamp(), band);
                }

                log.finer(String.format(Locale.ROOT,"%.1f %s", band, new ScoredEvent(max, ScoredEvent.Sources.GPS, tMax)));

                suspectedQ.clear();
            }

            if (datum.getSpeed() > minSpeed) {
                suspectedQ.add(datum);
            }
        }


        return rsp;
    }
}
