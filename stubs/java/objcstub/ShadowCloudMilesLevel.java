// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudMilesLevel's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudMilesLevel;

@Implements(CloudMilesLevel.class)
public class ShadowCloudMilesLevel extends ShadowCloudBaseObject {
    @Implementation protected static long init() { return make(); }
}
