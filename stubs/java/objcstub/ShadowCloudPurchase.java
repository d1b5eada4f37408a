// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudPurchase's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudPurchase;

@Implements(CloudPurchase.class)
public class ShadowCloudPurchase extends ShadowCloudBaseObject {
    @Implementation protected static void configure() { Core.configure(CloudPurchase.class); }
    @Implementation protected static long init() { return make(); }
}
