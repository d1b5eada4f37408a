/*
 * Lets a Java subclass act as a native navigator module. The no-argument constructor creates the
 * native counterpart, and native code then calls the private FromObjC methods. Those methods
 * unwrap pointers and raw values and forward them to the abstract hooks. Subclasses implement
 * start, stop, track, position and state handling without touching pointers.
 */
package objc.HWNavigation.jni;

import android.location.Location;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.HWLocation;
import objc.jnisupport.jni.JNIObject;

public abstract class AndroidNavigatorModule extends HWGeoNavigatorModule {
    public AndroidNavigatorModule() {
        super(init());
    }

    // region Constructors
    protected native static long init();
    protected AndroidNavigatorModule(long ptr) {
        super(ptr);
    }
    // endregion

    // region From Native
    @SuppressWarnings("unused")
    private void startFromObjC() {
        start();
    }

    protected abstract void start();

    // ---
    @SuppressWarnings("unused")
    private void stopFromObjC() {
        stop();
    }

    protected abstract void stop();

    // ---
    @SuppressWarnings("unused")
    private void navigatorStartNavigationOnTrackFromObjC(long sourcePtr, long workingPtr) {
        // Both pointers are resolved to HWGeoTrack wrappers before the hook sees them.
        startNavigationOnTrack(JNIObject.getRegisteredObject(sourcePtr, HWGeoTrack.class),
                JNIObject.getRegisteredObject(workingPtr, HWGeoTrack.class));
    }

    protected abstract void startNavigationOnTrack(HWGeoTrack fromTrack, HWGeoTrack appliedTrack);

    // ---

    @SuppressWarnings("unused")
    private void navigatorChangeCurrentPointFromObjC(double latitude, double longitude, double azimuth,
                                                     double speed, long locationPtr) {
        // Builds a Location from the raw values with an empty provider name. The azimuth is
        // narrowed to a float bearing, and speed is passed to the hook separately rather than set
        // on the Location.
        Location coordinate = new Location("");
        coordinate.setLatitude(latitude);
        coordinate.setLongitude(longitude);
        coordinate.setBearing((float)azimuth);

        HWLocation location = JNIObject.getRegisteredObject(locationPtr, HWLocation.class);
        Location matchedPosition = HWLocation.toLocation(location);
        // The wrapper is released once it has been converted, so the hook receives only the
        // Location built from it.
        JNIObject.markAsFree(location);

        changeCurrentPoint(coordinate, speed, matchedPosition);
    }

    protected abstract void changeCurrentPoint(Location coordinate, double speed, Location matchedPosition);

    // ---
    @SuppressWarnings("unused")
    private void navigatorChangeStateFromObjC(int value) {
        changeState(value);
    }

    protected abstract void changeState(int value);

    // endregion
}
