/*
 * Mutable record of one location fix: coordinates, altitude, bearing, speed, accuracy and a
 * timestamp. Besides the accessors, it converts longitude and latitude to and from Mercator x and
 * y through GeoUtils. It also gives the great-circle distance and the mean speed to another fix
 * and formats itself; toString gives only the coordinate pair. FuelCalculation relies on
 * distanceTo, getAccuracy, getSpeed and getTimestamp.
 */
package com.a.a.a.track;

import java.util.Date;
import java.util.Locale;

import com.pellatec.geometry.GeoUtils;
import com.pellatec.geometry.TimeConstants;

public class LocationData implements Timestamped {
    private double latitude;
    private double longitude;
    /**
     * Like bearing, speed and accuracy, NaN when fromLocation built the fix from a Location
     * without this field.
     */
    private double altitude;
    private float bearing;
    private float speed;
    /**
     * FuelCalculation compares it with distanceTo results and rejects fixes above 20.
     */
    private float accuracy;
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Only longitude changes; x is converted to degrees by GeoUtils.metersToDegrees, the inverse
     * of getMercatorX.
     */
    public void setMercatorX(double x) {
        final double longitude = GeoUtils.metersToDegrees(x);
        setLongitude(longitude);
    }

    public double getMercatorX() {
        return GeoUtils.degreesToMeters(getLongitude());
    }

    /**
     * Only latitude changes; y is mapped back through GeoUtils.yToLatitude, the inverse of
     * getMercatorY.
     */
    public void setMercatorY(double y) {
        final double latitude = GeoUtils.yToLatitude(y);
        setLatitude(latitude);
    }

    public double getMercatorY() {
        return GeoUtils.latitudeToY(getLatitude());
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getBearing() {
        return bearing;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public LocationData() {}

    public LocationData(double latitude, double longitude, double altitude, float bearing, float speed, float accuracy, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.bearing = bearing;
        this.speed = speed;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    public double distanceTo(LocationData other) {
        // Haversine distance from latitude and longitude only; altitude is ignored.
        return GeoUtils.haversineDistance(getLatitude(), getLongitude(), other.getLatitude(), other.getLongitude());
    }

    public double speedTo(LocationData other) {
        // Distance divided by the time gap in milliseconds, times 1000, gives distance per second:
        // 50 over 10000 ms gives 5. The result is negative when other is older.
        return distanceTo(other) / ((other.getTimestamp() - getTimestamp())) * 1000d;
    }

    public String toCoordString() {
        return String.format(Locale.ROOT, "[%f,%f]", latitude, longitude);
    }

    public String toDetailString() {
        // Time is shown through TimeConstants.DATE_FORMAT; accuracy is not printed.
        return String.format(Locale.ROOT, "LocationData[lat=%f,lon=%f,alt=%f,bearing=%s,speed=%s,time=%s]",
                latitude, longitude, altitude, bearing, speed,
                TimeConstants.DATE_FORMAT.format(new Date(timestamp)));
    }

    @Override
    public String toString() {
        return toCoordString();
    }
}
