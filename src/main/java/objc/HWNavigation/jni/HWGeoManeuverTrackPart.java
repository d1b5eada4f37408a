/*
 * Gives Java access to the maneuvers of a native track part, either all at once as a list or one
 * at a time by index.
 */
package objc.HWNavigation.jni;

import java.util.List;

import objc.jnisupport.jni.JNIObject;

public class HWGeoManeuverTrackPart extends JNIObject {

    protected HWGeoManeuverTrackPart(long cPtr) {
        super(cPtr);
    }

    // region Constructors
    private native static long init(long userAreaPtr);

    // endregion

    // region Getters / Setters
    private native long[] getManeuversPtr();

    public native int getManeuversCount();

    // endregion

    // region Private
    private native long getManeuverPtr(int index);
    // endregion

    // region Public
    public List<HWGeoManeuver> getManeuvers() {
        // The native call returns an array of pointers, and getRegisteredObjects maps each one to
        // an HWGeoManeuver in the resulting list.
        return JNIObject.getRegisteredObjects(getManeuversPtr(), HWGeoManeuver.class);
    }

    public HWGeoManeuver getManeuver(int index) {
        return JNIObject.getRegisteredObject(getManeuverPtr(index), HWGeoManeuver.class);
    }
    // endregion
}
