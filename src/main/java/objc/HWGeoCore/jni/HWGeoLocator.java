/*
 * Java front end of a native locator. Loading the class runs native configure(), each instance
 * wraps a native object, and start and stop are forwarded to native code with a service mode and
 * an application mode. The location getters fetch a native pointer, look up its registered
 * HWLocation, convert it to an Android Location and free the wrapper. The location provider is
 * installed by native pointer, so any object implementing the nested interface can be plugged in.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import objc.jnisupport.jni.JNIInterface;
import objc.jnisupport.jni.JNIObject;

public class HWGeoLocator extends JNIObject {

    private native static void configure();

    static {
        HWGeoLocator.configure();
    }

    public HWGeoLocator() {
        super(HWGeoLocator.init());
    }

    protected HWGeoLocator(long nativePtr) {
        super(nativePtr);
    }

    public native double getCurrentSpeedInKmH();

    private native long getCurrentLocationPtr();

    public Location getCurrentLocation() {
        Location location;
        // A pointer with no registered object yields null, which is handled below.
        HWLocation hwLocation = JNIObject.getRegisteredObject(this.getCurrentLocationPtr(), HWLocation.class);
        if (hwLocation != null) {
            location = HWLocation.toLocation(hwLocation);
            JNIObject.markAsFree(hwLocation);
        } else
            location = new Location("");
        return location;
    }

    /// Service status of the current location provider
    public native int getStatus();

    private native long getOriginalLocationPtr();

    public Location getOriginalLocation() {
        Location location;
        HWLocation hwLocation = JNIObject.getRegisteredObject(this.getOriginalLocationPtr(), HWLocation.class);
        if (hwLocation != null) {
            location = HWLocation.toLocation(hwLocation);
            JNIObject.markAsFree(hwLocation);
        } else
            location = new Location("");
        return location;
    }

    private native long getLocationProviderPtr();
    public HWGeoLocationProvider getLocationProvider() {
        return JNIObject.getRegisteredObject(this.getLocationProviderPtr(), HWGeoLocationProvider.class);
    }

    private native void installLocationProvider(long locationProviderPtr);
    public void setLocationProvider(HWGeoLocationProvider locationProvider) {
        // A null provider throws NullPointerException before reaching native code.
        this.installLocationProvider(locationProvider.getNativePtr());
    }

    protected native static long init();

    public native void start(int serviceMode, String applicationMode);

    public native void stop(String applicationMode);

    /**
     * These are not final, so they are read at run time; AndroidLocationProvider compares against
     * the navigation and routing values to decide which active providers to use.
     */
    public static int HWGeoLocatorServiceModeForMap;
    public static int HWGeoLocatorServiceModeForNavigation;
    public static int HWGeoLocatorServiceModeForRouting;

    public static int HWGeoLocationServiceUnknownStatus;
    public static int HWGeoLocationServiceEnabledStatus;
    public static int HWGeoLocationServiceEnabledNotForAllSourcesStatus;
    public static int HWGeoLocationServiceDisabledForThisApplicationStatus;
    public static int HWGeoLocationServiceDisabledForThisDeviceStatus;

    public interface HWGeoLocationProvider extends JNIInterface {
    }

/// Keys

    public static String ObservingKeyCurrentLocation;
    public final static String CommonDataContextKeyGeoLocator = "CommonDataContextKeyGeoLocator";
}
