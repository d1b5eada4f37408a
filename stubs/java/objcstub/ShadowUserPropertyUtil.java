// Stand-in for the native core library: answers objc.HWGo.Models.jni.UserPropertyUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.UserPropertyUtil;

@Implements(UserPropertyUtil.class)
public class ShadowUserPropertyUtil extends ShadowBaseObjectPropertyUtil {
    @Implementation protected static long init() { return make(); }
}
