// Stand-in for the native core library: answers objc.HWNavigation.jni.HWGeoManeuver's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWNavigation.jni.HWGeoManeuver;

@Implements(HWGeoManeuver.class)
public class ShadowHWGeoManeuver extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoManeuver.class); }
}
