// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWGeoManeuver's configure() under
// Robolectric (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoManeuver;

@Implements(HWGeoManeuver.class)
public class ShadowOfflineHWGeoManeuver extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoManeuver.class); }
}
