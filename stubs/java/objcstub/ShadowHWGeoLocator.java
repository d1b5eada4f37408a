// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoLocator's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoLocator;

@Implements(HWGeoLocator.class)
public class ShadowHWGeoLocator extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoLocator.class); }
}
