// Stand-in for the native core library: answers objc.HWGo.Models.jni.MilesLevel's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.MilesLevel;

@Implements(MilesLevel.class)
public class ShadowMilesLevel extends ShadowCloudMilesLevel {
    @Implementation protected static long init() { return make(); }
}
