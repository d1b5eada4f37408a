// Stand-in for the native core library: answers objc.HWGo.Offline.jni.TransiteManeuver's natives under Robolectric
// (see ShadowOfflineHWGeoManeuver).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.TransiteManeuver;

@Implements(TransiteManeuver.class)
public class ShadowTransiteManeuver extends ShadowOfflineHWGeoManeuver {
    @Implementation public String getStreetName() { return s().streetName; }
    @Implementation public int getTransiteNumber() { return s().transiteNumber; }
}
