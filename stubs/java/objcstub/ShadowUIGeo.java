// Stand-in for the native core library: answers objc.HWGeoCore.jni.UIGeo's natives under Robolectric:
// distances (meters) and speeds (km/h) as text in the given distance system.
package objcstub;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.UIGeo;

@Implements(UIGeo.class)
public class ShadowUIGeo {
    private static Integer system;

    static boolean metric(int aSystem) {
        return aSystem != HWGeo.HWGeoDistanceSystemImperialWithFoots && aSystem != HWGeo.HWGeoDistanceSystemImperialWithYards;
    }

    /** {value, units}: meters below a kilometer, else kilometers; feet or yards below a tenth of a mile, else miles. */
    static String[] distance(double meters, int aSystem, boolean rounded) {
        double big = metric(aSystem) ? meters / HWGeo.METERS_IN_KILOMETER : meters / (HWGeo.KILOMETERS_IN_MILE * HWGeo.METERS_IN_KILOMETER);
        String bigUnits = metric(aSystem) ? "km" : "mi";
        if (big < (metric(aSystem) ? 1 : 0.1)) {
            double small = metric(aSystem) ? meters : meters / HWGeo.METERS_IN_FOOT / (aSystem == HWGeo.HWGeoDistanceSystemImperialWithYards ? 3 : 1);
            String units = metric(aSystem) ? "m" : aSystem == HWGeo.HWGeoDistanceSystemImperialWithYards ? "yd" : "ft";
            long value = rounded ? Math.round(small / 10) * 10 : Math.round(small);
            return new String[]{String.valueOf(value), units};
        }
        return new String[]{rounded && big >= 10 ? String.valueOf(Math.round(big)) : String.format(Locale.US, "%.1f", big), bigUnits};
    }

    static String[] speed(double kmh, int aSystem) {
        return metric(aSystem) ? new String[]{String.valueOf(Math.round(kmh)), "km/h"}
                : new String[]{String.valueOf(Math.round(kmh / HWGeo.KILOMETERS_IN_MILE)), "mph"};
    }

    @Implementation protected static void setCurrentDistanceSystem(int aDistanceSystem) { system = aDistanceSystem; }
    @Implementation protected static int getCurrentDistanceSystem() { return system != null ? system : HWGeo.HWGeoDistanceSystemMetrical; }
    @Implementation protected static String getValueForDistance(double aDistance, int aSystem) { return distance(aDistance, aSystem, false)[0]; }
    @Implementation protected static String getRoundedValueForDistance(double aDistance, int aSystem) { return distance(aDistance, aSystem, true)[0]; }
    @Implementation protected static String getUnitsForDistance(double aDistance, int aSystem) { return distance(aDistance, aSystem, false)[1]; }
    @Implementation protected static String getRoundedUnitsForDistance(double aDistance, int aSystem) { return distance(aDistance, aSystem, true)[1]; }

    @Implementation
    protected static String getValueAndUnitsForDistance(double aDistance, int aSystem) {
        String[] d = distance(aDistance, aSystem, false);
        return d[0] + " " + d[1];
    }

    @Implementation protected static String getValueForSpeed(double aSpeed, int aSystem) { return speed(aSpeed, aSystem)[0]; }
    @Implementation protected static String getUnitsForSpeed(double aSpeed, int aSystem) { return speed(aSpeed, aSystem)[1]; }

    @Implementation
    protected static String getValueAndUnitsForSpeed(double aSpeed, int aSystem) {
        String[] s = speed(aSpeed, aSystem);
        return s[0] + " " + s[1];
    }
}
