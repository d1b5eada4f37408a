// Stand-in for the native core library: answers objc.HWGo.Models.jni.UserUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.UserUtil;

@Implements(UserUtil.class)
public class ShadowUserUtil extends ShadowBaseObjectUtil {
    @Implementation protected static long init() { return make(); }
}
