/*
 * Location provider driven by a track held in native code, with native controls for emulation
 * playback and the current location index. Loading the class runs native configure() once, and
 * each instance's native object comes from init(). The track is handed over by native pointer and
 * read back by looking up the registered HWGeoTrack for the pointer the native side returns.
 */
package objc.HWGeoCore.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoLiveLocationProvider extends JNIObject implements HWGeoLocator.HWGeoLocationProvider {

    public HWGeoLiveLocationProvider() {
        super(HWGeoLiveLocationProvider.init());
    }

    protected HWGeoLiveLocationProvider(long nativePtr) {
        super(nativePtr);
    }

    private native static void configure();

    static {
        HWGeoLiveLocationProvider.configure();
    }

    public void setLiveTrack(HWGeoTrack liveTrack) {
        // Only the native pointer crosses JNI; a null track throws NullPointerException here.
        this.installLiveTrack(liveTrack.getNativePtr());
    }

    public HWGeoTrack getLiveTrack() {
        // The returned Java object comes from JNIObject's registry lookup of the pointer the
        // native side holds.
        return JNIObject.getRegisteredObject(this.getLiveTrackPtr(), HWGeoTrack.class);
    }

    protected native static long init();
    private native long getLiveTrackPtr();
    private native void installLiveTrack(long trackPtr);

    public native void startEmulation();
    public native void start2xEmulation();
    public native void stopEmulation();
    public native void pauseEmulation();
    public native void nextEmulation();
    public native void autoEmulation();

    public native int getPlayMode();
    public native int getLocationsCount();

    public native int getLocationsCurrentIndex();

    public native void setCurrentLocationIndex(int currentLocationIndex);

    public static String ObservingKeyCurrentLocationIndex;

    /**
     * The play-mode numbers here differ from HWGeoManualLocationProvider's, where Next is 2;
     * compare values only against this class's constants.
     */
    public static final int HWGeoLiveLocationProviderPlayModePause = 0;
    public static final int HWGeoLiveLocationProviderPlayModePlay = 1;
    public static final int HWGeoLiveLocationProviderPlayModePlay2x = 2;
    public static final int HWGeoLiveLocationProviderPlayModeStop = 3;
    public static final int HWGeoLiveLocationProviderPlayModeNext = 4;
    public static final int HWGeoLiveLocationProviderPlayModeAuto = 5;
}
