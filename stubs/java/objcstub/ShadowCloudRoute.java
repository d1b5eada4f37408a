// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudRoute's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;

@Implements(CloudRoute.class)
public class ShadowCloudRoute extends ShadowCloudBaseObject {
    @Implementation protected static void configure() { Core.configure(CloudRoute.class); }
    @Implementation protected static long init() { return make(); }
}
