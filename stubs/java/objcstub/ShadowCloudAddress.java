// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudAddress's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudAddress;

@Implements(CloudAddress.class)
public class ShadowCloudAddress extends ShadowCloudBaseObject {
    @Implementation protected static void configure() { Core.configure(CloudAddress.class); }
    @Implementation protected static long init() { return make(); }
}
