// Stand-in for the native core library: answers objc.HWNavigation.jni.HWGeoNavigator's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWNavigation.jni.HWGeoNavigator;

@Implements(HWGeoNavigator.class)
public class ShadowHWGeoNavigator extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoNavigator.class); }
}
