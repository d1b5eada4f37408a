// Stand-in for the native core library: answers objc.HWRouting.jni.HWGeoRouter's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWRouting.jni.HWGeoRouter;

@Implements(HWGeoRouter.class)
public class ShadowHWGeoRouter extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoRouter.class); }
}
