// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoTrackLocationProvider's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoTrackLocationProvider;

@Implements(HWGeoTrackLocationProvider.class)
public class ShadowHWGeoTrackLocationProvider extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoTrackLocationProvider.class); }
}
