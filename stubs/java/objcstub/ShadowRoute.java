// Stand-in for the native core library: answers objc.HWGo.Models.jni.Route's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.Route;

@Implements(Route.class)
public class ShadowRoute extends ShadowCloudRoute {
    @Implementation protected static long init() { return make(); }
}
