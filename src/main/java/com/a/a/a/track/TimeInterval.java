/*
 * Start and end time pair ordered by start time only, with two subclasses: TrackPart marks a span
 * as straight or not, and SpeedLimit attaches a limit value. compareTo casts its argument to
 * TimeInterval, so comparing with any other type throws ClassCastException. Equal starts compare
 * as 0 even when the ends differ.
 */
package com.a.a.a.track;

import java.util.Locale;

public class TimeInterval implements Comparable{
    /**
     * Nothing enforces that start comes before end.
     */
    private long startTime, endTime;

    public long getStartTime() {
        return this.startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public TimeInterval() {

    }

    public TimeInterval(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareStart((TimeInterval) o);
    }

    public int compareStart(TimeInterval other) {
        // Comparing instead of subtracting avoids long overflow and a lossy cast of the difference
        // to int.
        return this.startTime < other.startTime ? -1 :
                this.startTime == other.startTime ? 0 : 1;
    }

    public static class TrackPart extends TimeInterval {
        private boolean straight;

        public boolean isStraight() {
            return this.straight;
        }
        public void setStraight(boolean straight) {
            this.straight = straight;
        }

        public TrackPart() {

        }

        public TrackPart(boolean straight, long startTime, long endTime) {
            super(startTime, endTime);
            this.straight = straight;
        }

        @Override
        public int compareTo(Object o) {
            // Same ordering as the base class, so TrackPart and SpeedLimit instances sort together
            // by start.
            return super.compareStart((TimeInterval)o);
        }

        @Override
        public String toString() {
            return "TrackPart{" +
                    "straight=" + String.format("%5s", String.valueOf(straight)) +
                    ", startTime=" + getStartTime() +
                    ", endTime=" + getEndTime() +
                    '}';
        }
    }

    public static class SpeedLimit extends TimeInterval {
        private double limit;

        public double getLimit() {
            return this.limit;
        }
        public void setLimit(double limit) {
            this.limit = limit;
        }

        public SpeedLimit() {

        }

        public SpeedLimit(double limit, long startTime, long endTime) {
            super(startTime, endTime);
            this.limit = limit;
        }

        @Override
        public int compareTo(Object o) {
            return super.compareStart((TimeInterval)o);
        }

        @Override
        public String toString() {
            return "SpeedLimit{" +
                    "limit=" + String.format(Locale.ROOT, "%.1f", limit) +
                    ", startTime=" + getStartTime() +
                    ", endTime=" + getEndTime() +
                    '}';
        }
    }

}
