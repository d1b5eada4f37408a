/*
 * Fetches a maneuver's street name by handing its native pointer to a native lookup.
 */
package objc.HWGo.UIModels.jni;

import objc.HWGo.Offline.jni.HWGeoManeuver;

public class UIManeuver {
    public static String getStreetNameForManeuver(HWGeoManeuver maneuver) {
        return getStreetNameForManeuver(maneuver.getNativePtr());
    }

    private native static String getStreetNameForManeuver(long maneuverPtr);
}
