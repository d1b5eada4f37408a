/*
 * Drives a native navigator built around an HWGeoLocator. Java code attaches modules under string
 * keys, starts, pauses and stops navigation, and starts navigation on a track with a completion
 * callback. Java objects are passed as native pointers, and the completion is registered and
 * passed as a pointer too. The state constants start at 0 and are non-final, and the static block
 * calls configure after their initializers have run.
 */
package objc.HWNavigation.jni;

import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWError;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoTrack;
import objc.jnisupport.jni.JNIObject;

public class HWGeoNavigator extends JNIObject {

    public interface HWGeoNavigatorCallback extends JNIObjectWithBooleanCallback<HWError> {
        void onCall(HWError error, boolean result);
    }

    // region Constants
    public static final String CommonDataContextKeyGeoNavigator = "CommonDataContextKeyGeoNavigator";

    public static int HWGeoNavigatorStateUnknown = 0;
    public static int HWGeoNavigatorStateOnSourceTrack = 0;
    public static int HWGeoNavigatorStateOnWorkingTrack = 0;
    public static int HWGeoNavigatorStateOnTrackFinish = 0;
    public static int HWGeoNavigatorStateOnWorkingTrackPart = 0;
    public static int HWGeoNavigatorStateOutOfTrack = 0;
    public static int HWGeoNavigatorStateOnFreeRide = 0;
    public static int HWGeoNavigatorStateCancelNavigationOnTrack = 0;
    // endregion

    static {
        // The callback interface is registered with HWError as its error type before configure
        // runs, and both happen once, when the class is first initialized.
        JNIObject.registerCallbackClass(HWGeoNavigatorCallback.class, HWError.class);
        configure();
    }

    // region Constructors
    public HWGeoNavigator(HWGeoLocator locator) {
        super(init(locator.getNativePtr()));
    }

    protected HWGeoNavigator(long cPtr) {
        super(cPtr);
    }
    // endregion

    // region Native init / release
    private native static long init(long locatorPtr);
    // endregion

    // region Public
    public void addModule(HWGeoNavigatorModule module, String key) {
        installModule(module.getNativePtr(), key);
    }

    public HWGeoNavigatorModule getModule(String key) {
        // A module installed with addModule is looked up by the same key and resolved back to its
        // registered Java object.
        return JNIObject.getRegisteredObject(getModuleByKey(key), HWGeoNavigatorModule.class);
    }

    public void startTrackNavigation(HWGeoTrack track, HWDictionary params, HWGeoNavigatorCallback completion) {
        // track and params must be non-null because their pointers are read here. registerCallback
        // turns the completion into the long that the native call takes.
        startNavigationOnTrack(track.getNativePtr(), params.getNativePtr(),
                registerCallback(completion));
    }

    public void setAdditionalData(HWDictionary data) {
        updateAdditionalData(data.getNativePtr());
    }
    // endregion

    // region Native Public
    private native long getModuleByKey(String key);
    private native void installModule(long modulePtr, String key);

    public native void stopNavigation();
    public native void cancelNavigationOnTrack();
    public native void startNavigation();
    public native void stopNavigationOnTrack();

    private native void startNavigationOnTrack(long trackPtr, long dictionaryPtr, long completionPtr);

    private native void updateAdditionalData(long dictionaryPtr);
    public native void pauseNavigation(boolean isPaused);
        // endregion
    private native static void configure();
}
