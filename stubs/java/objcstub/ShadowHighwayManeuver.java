// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HighwayManeuver's natives under Robolectric
// (see ShadowOfflineHWGeoManeuver).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HighwayManeuver;

@Implements(HighwayManeuver.class)
public class ShadowHighwayManeuver extends ShadowOfflineHWGeoManeuver {
    @Implementation public double getGeometryAngle() { return s().angle; }
}
