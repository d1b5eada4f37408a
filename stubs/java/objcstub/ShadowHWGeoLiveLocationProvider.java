// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoLiveLocationProvider's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoLiveLocationProvider;

@Implements(HWGeoLiveLocationProvider.class)
public class ShadowHWGeoLiveLocationProvider extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoLiveLocationProvider.class); }
}
