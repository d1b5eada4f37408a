// Stand-in for the native core library: answers objc.HWGo.Models.jni.MilesLevelUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.MilesLevelUtil;

@Implements(MilesLevelUtil.class)
public class ShadowMilesLevelUtil extends ShadowBaseObjectUtil {
    @Implementation protected static long init() { return make(); }
}
