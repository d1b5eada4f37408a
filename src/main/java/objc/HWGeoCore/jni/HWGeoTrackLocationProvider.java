/*
 * Exposes a native track-playback location provider to Java. A track is installed with setTrack,
 * and the start, pause, stop, next and 2x calls then drive playback. The index, count, course and
 * speed accessors read or adjust the same native object. Instances wrap a native handle, either
 * one newly created by init or the native shared instance obtained through getInstance.
 */
package objc.HWGeoCore.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoTrackLocationProvider extends JNIObject implements HWGeoLocator.HWGeoLocationProvider {
    private static native void configure();
    public static String ObservingKeyCurrentLocationIndex;

    static {
        // Runs once when the class is initialized, so the native side is configured before any
        // constructor or static member below is used.
        configure();
    }
    public static final int HWGeoTrackLocationProviderPlayModePause = 0;

    public static final int HWGeoTrackLocationProviderPlayModePlay = 1;

    public static final int HWGeoTrackLocationProviderPlayModeRewind = 2;

    public static final int HWGeoTrackLocationProviderPlayModeStop = 3;

    public static final int HWGeoTrackLocationProviderPlayModeNext = 4;

    private native static long init();

    public HWGeoTrackLocationProvider() {
        super(init());
    }

    protected HWGeoTrackLocationProvider(long aHandle) {
        super(aHandle);
    }

    private native static long getInstancePtr();
    public static HWGeoTrackLocationProvider getInstance() {
        long ptr = getInstancePtr();

        // The native shared-instance pointer is resolved to its Java wrapper through the JNIObject
        // registry.
        return JNIObject.getRegisteredObject(ptr, HWGeoTrackLocationProvider.class);
    }

    private native void installTrack(long aHandle);
    public void setTrack(HWGeoTrack aTrack) {
        // A null track is skipped on the Java side, so nothing is passed to the native side.
        if (aTrack != null) installTrack(aTrack.getNativePtr());
    }

    public native int getActiveTrackLocationsCurrentIndex();
    public native void setCurrentLocationIndex(int aValue);

    public native int getActiveTrackLocationsCount();

    public native boolean isOverrideCourse();
    public native void setEnableOverrideCourse(boolean aValue);

    public native boolean isEmulateSpeed();
    public native void setEnableEmulationSpeed(boolean aValue);

    public native double getEmulationSpeed();
    public native void setEmulationSpeed(double aValue);

    public native void startEmulation();

    public native void pauseEmulation();

    public native void stopEmulation();

    public native void nextEmulation();

    public native void start2xEmulation();

    public native int getPlayMode();
    }
