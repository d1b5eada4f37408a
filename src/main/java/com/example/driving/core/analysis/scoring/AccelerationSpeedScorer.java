/*
 * Measures how long the vehicle takes, after a stop, to go from speed 4 to speed 10 (in getSpeed()
 * units), and scores each such time; longer times give higher bands from 1 to 5. A point below 4
 * marks a stop, the first later point at or above 4 starts the clock, and the first point at or
 * above 10 ends it and resets both flags.
 */
package com.example.driving.core.analysis.scoring;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.Track2;
import com.a.a.a.track.TimeInterval;
import com.pellatec.geometry.TimeConstants;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class AccelerationSpeedScorer implements Scorer {
    private static final double[] speedBands = new double[]{100f, 1000f, 2000f, 3000f, 4000f};
    private static final double minSpeed = 4;
    private static final double stopSpeed = 10;
    private static final String label = "Acceleration[VG]";
    private static final Logger log = Logger.getLogger(label);

    /**
     * Returns 1 plus the highest index whose bound the duration exceeds: 2500 ms exceeds 2000 at
     * index 2 and gives 3.0, while 100 ms or less gives null.
     */
    private Double bandFor(long duration) {
        for (int i = speedBands.length-1; i >= 0; --i) {
            if (duration > speedBands[i]) {
                return 1.0d+i;
            }
        }

        return null;
    }

    @Override
    public Map<Long,Double> score(Track2 track, List<TimeInterval> intervals) {
        Map<Long,Double> rsp = new LinkedHashMap<Long,Double>();

        boolean stopped = false;
        List<LocationData> inISet = track.pointsOfType(LocationData.class);
        long tFirst = -1;

        for (LocationData datum : inISet) {
            if (datum.getSpeed() < minSpeed) {
                stopped = true;
                continue;
            }

            if (stopped && tFirst < 0 && datum.getSpeed() >= minSpeed) {
                tFirst = datum.getTimestamp();
            }

            // tFirst is -1 while no clock runs; dipping below 4 after the clock has started does
            // not restart it.
            if (tFirst > 0 && datum.getSpeed() >= stopSpeed) {
                long duration = datum.getTimestamp() - tFirst;
                Double band = bandFor(duration);

                log.finer(String.format(Locale.ROOT,"%.1f [%s,time:%dms]",
                        band,
                        TimeConstants.DATE_FORMAT.format(new Date(tFirst)),
                        duration
                ));

                if (band != null) {
                    rsp.put(datum.getTimestamp(), band);
                }

                tFirst = -1;
                stopped = false;
            }
        }

        return rsp;
    }
}
