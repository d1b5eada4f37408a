/*
 * Converts distances and speeds between meters, kilometers, miles, yards and feet, and maps them
 * to categories, thresholds and rounding steps chosen by a UnitSystem code. Each method that takes
 * an int US switches on METRIC, YARDS or FEET; distanceCategory returns 0 for any other code,
 * while the rest treat other codes as metric. minDistance, minSpeed, defaultRadius and
 * roundDistance return meters even when their rule is set in yards or feet, whereas metersToUnit
 * returns the unit's own measure. The class also builds, copies and compares android Location
 * objects and computes great-circle distance.
 */
package com.renrovel.glass.util;

import android.location.Location;

import java.util.Date;

public class UnitConverter {

    public static final int PERCENT = 100;

    /**
     * Equals 60 × KM_PER_MILE.
     */
    public static final double KM_PER_60_MILES = 96.56064;

    public static final double METERS_PER_KM = 1000;

    public static final double METERS_PER_MILE = 1609.344;

    public static final double KM_PER_MILE = 1.609344;

    public static final double YARDS_PER_MILE = 1760;
    public static final double METERS_PER_YARD = 0.9144;

    public static final double FEET_PER_MILE = 5280;
    public static final double METERS_PER_FOOT = 0.3048;

    /**
     * Used by isOverThreshold in the measure it selects: 200 m for metric, 100 yards for YARDS and
     * 400 feet for FEET.
     */
    public static final double DEFAULT_THRESHOLD = 200.0;
    public static final double SHORT_THRESHOLD = 100.0;
    public static final double LONG_THRESHOLD = 400.0;

    /**
     * Base count for minDistance and minSpeed, read as meters, yards or feet depending on the unit
     * system.
     */
    public static final double MIN_DISTANCE = 20.000;
    public static final double MIN_SPEED = 20.0;
    public static final double MAX_SPEED = 60.0;

    public static final int PRECISION = 3;


    /**
     * Codes passed as the US argument throughout this class.
     */
    public class UnitSystem {
        public static final int METRIC = 0;
        public static final int YARDS = 1;
        public static final int FEET = 2;
    }

    public static LatLng2 newLatLng(double lat, double lng){
        LatLng2 latLng2 = new LatLng2();
        latLng2.lat = lat;
        latLng2.lng = lng;
        return latLng2;
    }

    public static PlanarPoint newPlanarPoint(double x, double y) {
        PlanarPoint point = new PlanarPoint();
        point.x = x;
        point.y = y;
        return point;
    }

    public static class LatLng2 {
        public double lat, lng;
    }

    public static class PlanarPoint {
        public double x, y;
    }


    /** m.s-1 to km.h-1 */
    public static double msToKmh(double m) { return m * 3.6; }

    /** km.h-1 to m.s-1 */
    public static double kmhToMs(double km) { return km/3.6; }

    public static final double metersToKm(final double meters) {
        return meters / METERS_PER_KM;
    }

    public static final double metersToMiles(final double meters) {
        return meters / METERS_PER_MILE;
    }

    public static final double kmToMiles(final double km) {
        return km / KM_PER_MILE;
    }

    public static final double metersToYards(final double meters) {
        return meters / METERS_PER_YARD;
    }

    public static final double yardsToMeters(final double yards) {
        return yards * METERS_PER_YARD;
    }

    public static final double metersToFeet(final double meters) {
        return meters / METERS_PER_FOOT;
    }

    public static final double feetToMeters(final double feet) {
        return feet * METERS_PER_FOOT;
    }

    public static final double milesFromKm(final double km) {
        return km / KM_PER_MILE;
    }

    /**
     * Converts the distance into the unit's own measure before comparing. 100 m with YARDS is
     * about 109.4 yd, which reaches the 100-yard threshold, while with METRIC it stays below 200
     * m.
     */
    public static boolean isOverThreshold(double meters, final int US) {
        double threshold = DEFAULT_THRESHOLD;

        switch (US) {
            case UnitSystem.FEET:
                threshold = LONG_THRESHOLD;
                meters = metersToFeet(meters);
                break;

            case UnitSystem.YARDS:
                threshold = SHORT_THRESHOLD;
                meters = metersToYards(meters);
                break;

            case UnitSystem.METRIC:
            default:
                break;
        }

        return (meters >= threshold);
    }

    /**
     * Returns meters: 20 for metric, 20 yd = 18.288 m for YARDS, and 3 × 20 = 60 ft = 18.288 m for
     * FEET.
     */
    public static double minDistance(final int US) {
        double distance = MIN_DISTANCE;

        switch (US) {
            case UnitSystem.FEET:
                distance = feetToMeters(3*MIN_DISTANCE);
                break;

            case UnitSystem.YARDS:
                distance = yardsToMeters(MIN_DISTANCE);
                break;

            case UnitSystem.METRIC:
            default:
                break;
        }

        return distance;
    }

    /**
     * In the YARDS and FEET cases the input is divided by KM_PER_MILE and bucketed every 15, so
     * 48.28 gives 30.0 and category 2. In the metric case it is bucketed every 20 (Categ) straight
     * from ms, so 45 gives category 2. Categories run from 0 to 5.
     */
    public static int speedCategory(final double ms, final int US) {
        int category = 0;
        double miles = 0.0;
        final int Categ = 20;

        switch (US) {
            case UnitSystem.FEET:
                miles = milesFromKm(ms);
                if (miles < 15.0) category = 0;
                else if (miles < 30.0) category = 1;
                else if (miles < 45.0) category = 2;
                else if (miles < 60.0) category = 3;
                else if (miles < 75.0) category = 4;
                else category = 5;
                break;

            case UnitSystem.YARDS:
                miles = milesFromKm(ms);
                if (miles < 15.0) category = 0;
                else if (miles < 30.0) category = 1;
                else if (miles < 45.0) category = 2;
                else if (miles < 60.0) category = 3;
                else if (miles < 75.0) category = 4;
                else category = 5;
                break;


            case UnitSystem.METRIC:
            default:
                // Below 20 the category stays 0.
                if (ms < Categ) break;

                if (ms < 2*Categ) category = 1;
                else if (ms < 3*Categ) category = 2;
                else if (ms < 4*Categ) category = 3;
                else if (ms < 5*Categ) category = 4;
                else category = 5;
                break;
        }

        return category;
    }

    /**
     * Built from MIN_DISTANCE and returned in meters: 50 for metric, 200 ft = 60.96 for FEET and
     * 50 yd = 45.72 for YARDS.
     */
    public static double minSpeed(final int US) {
        double speed = MIN_DISTANCE * 2.5;

        switch (US) {
            case UnitSystem.FEET:
                speed = feetToMeters(MIN_DISTANCE * 10);
                break;

            case UnitSystem.YARDS:
                speed = yardsToMeters(MIN_DISTANCE*2.5);
                break;

            case UnitSystem.METRIC:
            default:
                break;
        }

        return speed;
    }

    /**
     * Returns categories 0 to 4, with thresholds in the unit's own measure. 500 m with FEET is
     * about 1640 ft, which gives category 1; with METRIC, 500 is also category 1.
     */
    public static int distanceCategory(double meters, final int US) {
        int category = 0;

        switch (US) {



            case UnitSystem.FEET:
                final double feet = metersToFeet(meters);
                if (feet < 1000) category = 0;
                    else if (feet < 3000) category = 1;
                    else if (feet < 30000) category = 2;
                    else if (feet < 300000) category = 3;
                    else category = 4;
                break;


            case UnitSystem.YARDS:
                final double yards = metersToYards(meters);
                if (yards < 300) category = 0;
                else if (yards < 1000) category = 1;
                else if (yards < 10000) category = 2;
                else if (yards < 100000) category = 3;
                else category = 4;
                break;

            case UnitSystem.METRIC:
                if (meters < 300) category = 0;
                else if (meters < 1000) category = 1;
                else if (meters < 10000) category = 2;
                else if (meters < 100000) category = 3;
                else category = 4;
                break;

            default:
                break;
        }

        return category;
    }

    /**
     * Returns feet or yards for those systems and leaves meters unchanged otherwise.
     */
    public static double metersToUnit(double meters, final int US) {
        switch (US) {
            case UnitSystem.FEET:
                meters = metersToFeet(meters);
                break;

            case UnitSystem.YARDS:
                meters = metersToYards(meters);
                break;

            case UnitSystem.METRIC:
            default:
                break;
        }

        return meters;
    }

    /** Rounds a distance down to a step chosen from the total distance and the unit system */
    public static double roundDistance(double originalDistanceInMeters, double meters, final int US) {
        // The step is chosen from the total distance, while the value rounded is the second
        // argument. The (int) cast applies before the division, so the integer division truncates
        // toward zero: a metric total of 5000 m with 1234.7 m gives 1234 / 100 * 100 = 1200. For
        // YARDS, a 1000 m total (about 1093.6 yd) picks a step of 100, and the rounded yards are
        // converted back to meters.
        double round;

        switch (US) {
            case UnitSystem.FEET:
                final double feet = metersToFeet(originalDistanceInMeters);
                final double feetRemainder = metersToFeet(meters);
                double roundFeet = feetRemainder;

                // The feet steps of 30, 150, 300, 3000 and 30000 pair with the metric steps of 10,
                // 50, 100, 1000 and 10000.
                if (feet < 1000) roundFeet = (int) feetRemainder / 30 * 30;
                else if (feet < 3000) roundFeet = (int) feetRemainder / 150 * 150;
                else if (feet < 30000) roundFeet = (int) feetRemainder / 300 * 300;
                else if (feet < 300000) roundFeet = (int) feetRemainder / 3000 * 3000;
                else roundFeet = (int) feetRemainder / 30000 * 30000;

                round = feetToMeters(roundFeet);
                return round;


            case UnitSystem.YARDS:
                final double yards = metersToYards(originalDistanceInMeters);
                final double yardsRemainder = metersToYards(meters);
                double roundYards = yardsRemainder;

                if (yards < 300) roundYards = (int) yardsRemainder / 10 * 10;
                else if (yards < 1000) roundYards = (int) yardsRemainder / 50 * 50;
                else if (yards < 10000) roundYards = (int) yardsRemainder / 100 * 100;
                else if (yards < 100000) roundYards = (int) yardsRemainder / 1000 * 1000;
                else roundYards = (int) yardsRemainder / 10000 * 10000;

                round = yardsToMeters(roundYards);
                return round;

            case UnitSystem.METRIC:
            default:

                if (originalDistanceInMeters < 300) round = (int) meters / 10 * 10;
                else if (originalDistanceInMeters < 1000) round = (int) meters / 50 * 50;
                else if (originalDistanceInMeters < 10000) round = (int) meters / 100 * 100;
                else if (originalDistanceInMeters < 100000) round = (int) meters / 1000 * 1000;
                else round = (int) meters / 10000 * 10000;
                return round;
        }
    }

    /**
     * Returns meters: 200 for metric, 700 ft = 213.36 for FEET and 200 yd = 182.88 for YARDS.
     */
    public static double defaultRadius(final int US) {

        double distance = 200.0;

        switch (US) {
            case UnitSystem.FEET:
                distance = feetToMeters(700.0);
                break;

            case UnitSystem.YARDS:
                distance = yardsToMeters(200.0);
                break;

            case UnitSystem.METRIC:
            default:
                break;
        }

        return distance;
    }

    /**
     * The input is seconds since the epoch. The cast applies before the multiplication, so
     * fractions are dropped and 1.9 becomes 1000 ms.
     */
    public static Date toDate(final double timeSinceEpoch) {
        return new Date((long) timeSinceEpoch * 1000L);
    }

    public static android.location.Location createLocation(double latitude, double longitude){
        final android.location.Location location = new android.location.Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static android.location.Location copyWithCoordinates(Location location, double latitude, double longitude){
        final android.location.Location copy = copyLocation(location);
        copy.setLatitude(latitude);
        copy.setLongitude(longitude);
        return copy;
    }

    /**
     * Accuracy, altitude, bearing and speed are copied only when the source has them, so absent
     * fields stay unset on the copy; latitude, longitude, provider and time are always copied. No
     * other fields are carried over, and a null location throws NullPointerException at the first
     * call on it.
     */
    public static android.location.Location copyLocation(Location location) {
        final android.location.Location copy = new android.location.Location("");
        if (location.hasAccuracy()) copy.setAccuracy(location.getAccuracy());
        if (location.hasAltitude()) copy.setAltitude(location.getAltitude());
        if (location.hasBearing()) copy.setBearing(location.getBearing());
        copy.setLatitude(location.getLatitude());
        copy.setLongitude(location.getLongitude());
        copy.setProvider(location.getProvider());
        if (location.hasSpeed()) copy.setSpeed(location.getSpeed());
        copy.setTime(location.getTime());

        return copy;
    }

    /**
     * Compares latitude and longitude within 1e-6 degrees each and ignores altitude and time;
     * returns false if either location, or both, is null.
     */
    public static boolean isSameLocation(final Location A, final Location B) {
        if ((A != null) && (B != null))
            return (Math.abs(A.getLatitude() - B.getLatitude()) < 1e-6) && (Math.abs(A.getLongitude() - B.getLongitude()) < 1e-6);
        else
            return false;
    }

    /** Great-circle distance in meters between two locations, or 0 if either is null */
    public static double distanceBetween(final Location locA, final Location locB) {
        // Metric distance
        double distance = 0.0;
        if ((locA != null) && (locB != null)) {
            // Degrees are converted to radians for the trigonometric functions.
            double lat1 = locA.getLatitude()*Math.PI/180;
            double lat2 = locB.getLatitude()*Math.PI/180;

            double lon1 = locA.getLongitude()*Math.PI/180;
            double lon2 = locB.getLongitude()*Math.PI/180;

            // Earth radius in meters for the spherical model.
            double R = 6372795.0;

            double cosLat1 = Math.cos(lat1);
            double cosLat2 = Math.cos(lat2);

            double sinLat1 = Math.sin(lat1);
            double sinLat2 = Math.sin(lat2);

            double lon1LonDelta = lon2-lon1;

            double cosLonDelta = Math.cos(lon1LonDelta);
            double sinLonDelta = Math.sin(lon1LonDelta);

            // y and x are the sine and cosine of the central angle, so atan2 gives that angle in
            // radians without the precision loss acos has for very short or nearly antipodal
            // paths. For two equator points 1° apart, y = sin 1° and x = cos 1°, the angle is
            // about 0.017453 rad, and the distance is about 111226 m.
            double y = Math.sqrt(Math.pow(cosLat2*sinLonDelta, 2) + Math.pow(cosLat1*sinLat2-sinLat1*cosLat2*cosLonDelta, 2));
            double x = sinLat1*sinLat2 + cosLat1*cosLat2*cosLonDelta;

            distance = R * Math.atan2(y, x);
        }
        return distance;
    }

}
