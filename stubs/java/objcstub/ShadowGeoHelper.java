// Stand-in for the native core library: answers objc.HWGo.Geo.jni.GeoHelper's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Geo.jni.GeoHelper;

@Implements(GeoHelper.class)
public class ShadowGeoHelper extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(GeoHelper.class); }
}
