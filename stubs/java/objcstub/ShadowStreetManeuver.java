// Stand-in for the native core library: answers objc.HWGo.Offline.jni.StreetManeuver's natives under Robolectric
// (see ShadowOfflineHWGeoManeuver).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.StreetManeuver;

@Implements(StreetManeuver.class)
public class ShadowStreetManeuver extends ShadowOfflineHWGeoManeuver {
    @Implementation public String getStreetName() { return s().streetName; }
    @Implementation public double getGeometryAngle() { return s().angle; }
}
