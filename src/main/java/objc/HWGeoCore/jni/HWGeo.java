/*
 * Static geographic helpers and constants: span holders, unit conversions for distance, speed and
 * fuel, a location validity test and a polyline decoder. Loading the class runs native configure()
 * once, before any static method can run. Fields without final are not compile-time constants, so
 * their values are read at run time. The private decoder has no Java caller here, is reached
 * through JNI, and returns coordinates as a flat double array.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class HWGeo {

    public static String ErrorDomain;

    /**
     * These are exact conversion factors: 1 ft is 0.3048 m and 1 mi is 1.609344 km.
     */
    public static final double METERS_IN_FOOT = 3.048e-1;
    public static final double METERS_IN_KILOMETER = 1.0e3;
    public static final double KILOMETERS_IN_MILE = 1.609344;

    /**
     * Equals Integer.MAX_VALUE.
     */
    public static final int EmptyIndex = 0x7fffffff;

    public static HWGeoLocationDegreesSpan makeDegreesSpan(double latitudeSpan, double longitudeSpan) {
        HWGeoLocationDegreesSpan degreesSpan = new HWGeoLocationDegreesSpan();
        degreesSpan.latitudeSpan = latitudeSpan;
        degreesSpan.longitudeSpan = longitudeSpan;
        return degreesSpan;
    }

    public static HWGeoLocationDistanceSpan makeDistanceSpan(double latitudeDistance, double longitudeDistance) {
        HWGeoLocationDistanceSpan distanceSpan = new HWGeoLocationDistanceSpan();
        distanceSpan.latitudeDistance = latitudeDistance;
        distanceSpan.longitudeDistance = longitudeDistance;
        return distanceSpan;
    }

    public static boolean isValidLocation(Location location) {
        // A value of exactly 0.0 in either coordinate counts as invalid, so a point on the equator
        // or the prime meridian also returns false, as does null.
        return (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0);
    }

    public static double toKilometersPerHour(double metersPerSecond) {
        // 1 m/s is 3.6 km/h, so 10 m/s gives 36 km/h.
        return 3.6 * metersPerSecond;
    }

    public static double metersToKilometers(double meters) {
        return meters / HWGeo.METERS_IN_KILOMETER;
    }

    private static native void configure();

    static {
        configure();
    }

    /**
     * Decodes a string in the Encoded Polyline Algorithm Format into a flat array of
     * latitude/longitude pairs, each value divided by 10^type.
     */
    private static double[] decodeGeoStringFromObjC(String geoString, int type) {
        int len = geoString.length();
        int index = 0;
        List<Double> retCoords = new ArrayList<Double>();
        // type is the number of decimal places: type 5 gives a base of 100000, so an accumulated
        // value of 3850000 becomes 38.5.
        double base = Math.pow(10.0, type);
        int lat = 0, lng = 0;

        // Each pass reads one latitude value and one longitude value. An empty string returns an
        // empty array, and a string that ends inside a value throws from charAt.
        while (index < len) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                // After subtracting 63, each character carries 5 data bits; bit 0x20 means another
                // chunk follows, and chunks fill result from the low bits upward.
                b = geoString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd result means a negative value: result 3 gives ~1 = -2, and result 2 gives 1.
            // The value is a delta added to the running total, not an absolute coordinate.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 0;
            shift = 0;
            do {
                b = geoString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            double lngDouble = lng / base;
            double latDouble = lat / base;

            retCoords.add(latDouble);
            retCoords.add(lngDouble);
        }

        // The output order is lat0, lng0, lat1, lng1 and so on.
        double[] result = new double[retCoords.size()];
        for (int i = 0; i < retCoords.size(); i++)
            result[i] = retCoords.get(i).doubleValue();
        return result;
    }

    public static native double getDistanceBetweenTurnPartsForSystem(int distanceSystem);

    public static int HWGeoDistanceSystemMetrical;
    public static int HWGeoDistanceSystemImperialWithFoots;
    public static int HWGeoDistanceSystemImperialWithYards;

    public static int HWGeoMapOffsetAuto;
    public static int HWGeoMapOffsetOff;
    public static int HWGeoMapOffsetOn;

    public static class HWGeoLocationDegreesSpan {
        public double latitudeSpan;
        public double longitudeSpan;
    }

    public static class HWGeoLocationDistanceSpan {
        public double latitudeDistance;
        public double longitudeDistance;
    }

    public static double litersToGallons(double liters) {
        // 1 liter is 0.264172052 US gallons, the reciprocal of the 3.785411784 factor used below.
        return 0.264172052*liters;
    }

    public static double gallonsToLiters(double gallons) {
        return 3.785411784*gallons;
    }

    public static double milesPerGallonToLitersPer100Km(double milesPerGallon) {
        // 378.5411784 is the liters in 100 US gallons: 30 mpg gives 378.54 / (1.609344 × 30) ≈
        // 7.84 L/100 km.
        return 378.5411784/(HWGeo.KILOMETERS_IN_MILE*milesPerGallon);
    }
    
    public static double litersPer100KmToMilesPerGallon(double litersPer100Km) {
        // The same expression works in both directions: 7.84 L/100 km gives 378.54 / (1.609344 ×
        // 7.84) ≈ 30 mpg.
        return 378.5411784/(HWGeo.KILOMETERS_IN_MILE*litersPer100Km);
    }
}
