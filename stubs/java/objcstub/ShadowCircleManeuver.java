// Stand-in for the native core library: answers objc.HWGo.Offline.jni.CircleManeuver's natives under Robolectric
// (see ShadowOfflineHWGeoManeuver).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.CircleManeuver;

@Implements(CircleManeuver.class)
public class ShadowCircleManeuver extends ShadowOfflineHWGeoManeuver {
    @Implementation public int getExitNumber() { return s().exitNumber; }
    @Implementation public double getGeometryAngle() { return s().angle; }
    @Implementation public String getStreetName() { return s().streetName; }
}
