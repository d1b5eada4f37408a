// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudStatReport's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudStatReport;

@Implements(CloudStatReport.class)
public class ShadowCloudStatReport extends ShadowCloudBaseObject {
    @Implementation protected static void configure() { Core.configure(CloudStatReport.class); }
    @Implementation protected static long init() { return make(); }
}
