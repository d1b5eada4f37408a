/*
 * Wraps a native location and converts it to and from android.location.Location. fromLocation
 * packs the Android fields into the seven-value native constructor, using -1 for an absent
 * bearing, speed or accuracy and seconds for the time. toLocation unpacks the native data array
 * the other way: negative values become removed fields, and seconds become milliseconds. The
 * Android object is built once per wrapper and cached.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import objc.jnisupport.jni.JNIObject;

public class HWLocation extends JNIObject {
    /**
     * Built lazily by toAndroidLocation and then returned as the same instance on every later
     * call, so a caller that changes it also changes what later callers of that wrapper get.
     */
    private Location cachedLocation;
    protected native static long init(double latitude, double longitude);

    public HWLocation(double latitude, double longitude){
        super(init(latitude, longitude));
    }

    protected native static long init2(double latitude, double longitude, double altitude,
                                       double course, double speed, double accuracy, double timestamp);

    public HWLocation(double latitude, double longitude, double altitude,
                                       double course, double speed, double accuracy, double timestamp) {
        super(init2(latitude,longitude,altitude,course,speed,accuracy,timestamp));
    }

    protected HWLocation(long aHandle) {
        super(aHandle);
    }

    public native double getLat();

    public native double getLon();

    public native double getCourse();

    public native double getSpeed();

    private native double[] getLocationData();

    private Location toAndroidLocation() {
        if(cachedLocation == null) {
            Location result = new Location("JNI");
            getSpeed();
            // The array is read by position: 0 latitude, 1 longitude, 2 altitude, 3 course, 4
            // speed, 5 accuracy, 6 timestamp in seconds.
            double[] data = getLocationData();
            result.setLatitude(data[0]);
            result.setLongitude(data[1]);
            result.setAltitude(data[2]);

            // negative values mark a missing bearing, speed or accuracy
            float val = (float)data[3];
            if (val < 0) {
                result.removeBearing();
            } else {
                result.setBearing(val);
            }

            val = (float)data[4];
            if (val < 0) {
                result.removeSpeed();
            } else {
                result.setSpeed(val);
            }

            val = (float)data[5];
            if (val < 0) {
                result.removeAccuracy();
            }
            else {
                result.setAccuracy(val);
            }

            // The seconds value is truncated to a whole number before scaling, so 1.75 seconds
            // becomes 1000 milliseconds, not 1750.
            result.setTime((long)data[6] * 1000);

            cachedLocation = result;
        }

        return cachedLocation;
    }

    public native double getAccuracy();

    private native double getTimestamp();

    public static HWLocation fromLocation(Location location) {
        // A null Location yields a null wrapper, which callers then hand to getSafeNativePtr.
        HWLocation result = null;
        if(location != null) {
            // Time goes in as fractional seconds: an Android time of 1500 ms becomes 1.5.
            result = new HWLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    location.hasBearing() ? location.getBearing(): -1.0,
                    location.hasSpeed() ? location.getSpeed(): -1.0,
                    location.hasAccuracy() ? location.getAccuracy(): -1.0,
                    location.getTime() / 1000.0);
        }
        return result;
    }

    public long getTimeMillis() {
        // Truncates the same way as toAndroidLocation: a timestamp of 2.9 seconds gives 2000.
        return (long)getTimestamp() * 1000l;
    }

    public static Location toLocation(HWLocation location) {
        // Null passes through as null, just as fromLocation returns null for a null Location.
        return location != null ? location.toAndroidLocation() : null;
    }
}
