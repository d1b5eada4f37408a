// Stand-in for the native core library: answers objc.HWGo.Models.jni.MilesLevelPropertyUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.MilesLevelPropertyUtil;

@Implements(MilesLevelPropertyUtil.class)
public class ShadowMilesLevelPropertyUtil extends ShadowBaseObjectPropertyUtil {
    @Implementation protected static long init() { return make(); }
}
