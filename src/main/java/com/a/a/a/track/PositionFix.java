/*
 * Minimal time-stamped coordinate with only latitude, longitude and a timestamp, and no speed or
 * accuracy. As a Timestamped it can be ordered by BY_TIME and kept in Track2 alongside other point
 * kinds.
 */
package com.a.a.a.track;

import java.util.Locale;

public class PositionFix implements Timestamped {
    private double latitude;
    private double longitude;
    private long timestamp;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }



    public PositionFix() {

    }

    public PositionFix(double latitude, double longitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps '.' as the decimal mark; each coordinate prints with six decimals and
        // the timestamp is left out.
        return String.format(Locale.ROOT, "{%f, %f}", this.latitude, this.longitude);
    }
}
