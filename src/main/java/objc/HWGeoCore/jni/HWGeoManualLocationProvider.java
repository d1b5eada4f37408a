/*
 * Location provider whose position, course and play state are kept in a native object; the Java
 * side only forwards setters, getters and emulation controls.
 */
package objc.HWGeoCore.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoManualLocationProvider extends JNIObject implements HWGeoLocator.HWGeoLocationProvider {

    public HWGeoManualLocationProvider() {
        super(HWGeoManualLocationProvider.init());
    }

    protected HWGeoManualLocationProvider(long nativePtr) {
        super(nativePtr);
    }

    protected native static long init();

    public native double getActiveCourse();

    public native int getPlayMode();

    public native void nextEmulation();
    public native void pauseEmulation();
    public native void startEmulation();

    public native void setActiveCourse(double activeCourse);
    public native void setLatitude(double latitude);
    public native void setLongitude(double longitude);

    /**
     * Values run from 0 to 2; Next is 2 here but 4 in HWGeoLiveLocationProvider.
     */
    public static final int HWGeoManualLocationProviderPlayModePause = 0;
    public static final int HWGeoManualLocationProviderPlayModePlay = 1;
    public static final int HWGeoManualLocationProviderPlayModeNext = 2;
}
