/*
 * Location corrector backed by its own native object, plus a static test, done in native code, of
 * whether a coordinate lies in the region it checks.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

public class ChiniseLocationCorrector extends BaseLocationCorrector {

    protected ChiniseLocationCorrector(long nativePtr) {
        super(nativePtr);
    }

    private native static boolean isChineseLocation(double latitude, double longitude);

    public ChiniseLocationCorrector() {
        super(ChiniseLocationCorrector.init());
    }

    public static boolean isLocationInChina(Location location) {
        // A null location returns false without calling native code.
        return location != null ? ChiniseLocationCorrector.isChineseLocation(location.getLatitude(), location.getLongitude()) : false;
    }

    private static native long init();
}
