// Stand-in for the native core library: answers objc.HWGeocoding.jni.HWGeoGeocoder's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeocoding.jni.HWGeoGeocoder;

@Implements(HWGeoGeocoder.class)
public class ShadowHWGeoGeocoder extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoGeocoder.class); }
}
