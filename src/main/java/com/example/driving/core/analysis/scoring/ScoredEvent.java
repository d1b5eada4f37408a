/*
 * Holds one time-stamped value with its source label; events compare by time only, so sorting a
 * list of them puts it in time order for the scorers.
 */
package com.example.driving.core.analysis.scoring;

import com.pellatec.geometry.TimeConstants;
import java.util.Date;
import java.util.Locale;

class ScoredEvent implements Comparable {

    @Override
    public int compareTo(Object o) {
        return compareByTime((ScoredEvent)o);
    }

    public static class Sources {
        public static final String GPS = "GPS";
        public static final String ACCELEROMETER = "Accelerometer";
    }

    /**
     * Named speed, but it holds whatever value a scorer scores, such as an acceleration.
     */
    private final double speed;
    private final String source;
    private final long time;

    public double getSpeed() { return speed; }
    public String getSource() { return source; }
    public long getTime() { return time; }

    public ScoredEvent(double speed, String source, long time) {
        this.speed = speed;
        this.source = source;
        this.time = time;
    }

    /**
     * Compares instead of subtracting, since subtracting far-apart longs could overflow.
     */
    public int compareByTime(ScoredEvent other) {
        return getTime() < other.getTime() ? -1 :
                getTime() == other.getTime() ? 0 : 1;
    }

    @Override
    public String toString() {
        return "["+String.format(Locale.ROOT,"%.6f",getSpeed())+"{"+getSource()+","+
                TimeConstants.DATE_FORMAT.format(new Date(getTime()))+"}]";
    }
}
