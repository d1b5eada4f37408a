/*
 * Scores speeding within each speed-limit interval. A run opens at the first point above the
 * limit, follows its fastest point, and closes at the first point below the limit. Runs lasting
 * over 10000 ms are banded by how far the peak exceeded the limit, with a larger excess giving a
 * lower band. Each interval with points also gets a 5.0 entry at its first point.
 */
package com.example.driving.core.analysis.scoring;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class SpeedingScorer implements Scorer {
    private static final double[] speedBands = new double[]{3f, 6f, 9f, 15f, 18f};
    private static final String label = "    Speeding[VG]";
    private static final long windowMillis = 10000;
    private static final Logger log = Logger.getLogger(label);

    /**
     * Tested from the largest excess down: 12 fails 18 and 15, exceeds 9 and gives 3.0; an excess
     * of 3 or less gives null.
     */
    private Double bandFor(double speedDiff) {
        if (speedDiff > speedBands[4]) return 1d;
        if (speedDiff > speedBands[3]) return 2d;
        if (speedDiff > speedBands[2]) return 3d;
        if (speedDiff > speedBands[1]) return 4d;
        if (speedDiff > speedBands[0]) return 5d;

        return null;
    }


    @Override
    public Map<Long,Double> score(Track2 track, List<TimeInterval> intervals) {
        Map<Long,Double> rsp = new LinkedHashMap<Long,Double>();
        Double band;

        for (TimeInterval interval : intervals) {
            if (!(interval instanceof TimeInterval.SpeedLimit)) continue;

            boolean overSpeed = false;
            LocationData maxPoint = null;
            long timeFirstOver = 0;

            TimeInterval.SpeedLimit speedLimit = (TimeInterval.SpeedLimit)interval;
            List<LocationData> inISet = track.pointsOfTypeBetween(LocationData.class, speedLimit.getStartTime(), speedLimit.getEndTime());
            if (inISet.isEmpty()) {
                continue;
            }

            // A run peak at this same first point shares the key and would replace this baseline.
            rsp.put(inISet.get(0).getTimestamp(), 5.0);

            for (LocationData datum : inISet) {
                if (overSpeed && datum.getSpeed() < speedLimit.getLimit()) {
                    overSpeed = false;

                    // Duration runs from the first point over the limit to the point that ends the
                    // run; for example, limit 50 and a peak of 62 over 12 s give an excess of 12.
                    if (datum.getTimestamp() - timeFirstOver > windowMillis) {
                        double speedDiff = maxPoint.getSpeed()- speedLimit.getLimit();

                        band = bandFor(speedDiff);
                        log.finer(String.format(Locale.ROOT,"%.1f [%.1f]", band, speedDiff));

                        if (band != null) {
                            rsp.put(maxPoint.getTimestamp(), band);
                        }
                    }
                }

                if (overSpeed && datum.getSpeed() > maxPoint.getSpeed()) {
                    maxPoint = datum;
                }

                // A speed equal to the limit neither opens nor closes a run, and a run still open
                // at the interval's end is not scored.
                if (!overSpeed && datum.getSpeed() > speedLimit.getLimit()) {
                    overSpeed = true;
                    timeFirstOver = datum.getTimestamp();
                    maxPoint = datum;
                }
            }
        }

        return rsp;
    }

}
