// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIManeuver's natives under Robolectric:
// a maneuver's street name, else what the driver does there.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoManeuver;
import objc.HWGo.UIModels.jni.UIManeuver;

@Implements(UIManeuver.class)
public class ShadowUIManeuver {
    @Implementation
    protected static String getStreetNameForManeuver(long maneuverPtr) {
        ShadowOfflineHWGeoManeuver.State m = Core.get(maneuverPtr);
        if (m == null) return "";
        if (m.streetName != null && !m.streetName.isEmpty()) return m.streetName;
        if (HWGeoManeuver.TypeFinishManeuver.equals(m.type)) return "Finish";
        if (HWGeoManeuver.TypeTransiteManeuver.equals(m.type)) return "Stop " + m.transiteNumber;
        return m.direction == HWGeoManeuver.DirectionLeft ? "Turn left" : m.direction == HWGeoManeuver.DirectionRight ? "Turn right"
                : m.direction == HWGeoManeuver.DirectionUTurn ? "U-turn" : "Go straight";
    }
}
