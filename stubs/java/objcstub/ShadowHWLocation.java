// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWLocation's natives under Robolectric:
// latitude, longitude, altitude, course, speed, accuracy and time (seconds); -1 marks a value not given.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWLocation;

@Implements(HWLocation.class)
public class ShadowHWLocation extends ShadowJNIObject {
    public static long make(double... data) { return Core.put(data); }

    @Implementation
    protected static long init(double latitude, double longitude) {
        return make(latitude, longitude, 0, -1, -1, -1, System.currentTimeMillis() / 1000.0);
    }

    @Implementation
    protected static long init2(double latitude, double longitude, double altitude, double course, double speed, double accuracy, double timestamp) {
        return make(latitude, longitude, altitude, course, speed, accuracy, timestamp);
    }

    private double[] data() { return state(); }

    @Implementation public double getLat() { return data()[0]; }
    @Implementation public double getLon() { return data()[1]; }
    @Implementation public double getCourse() { return data()[3]; }
    @Implementation public double getSpeed() { return data()[4]; }
    @Implementation protected double[] getLocationData() { return data().clone(); }
    @Implementation public double getAccuracy() { return data()[5]; }
    @Implementation protected double getTimestamp() { return data()[6]; }
}
