// Stand-in for the native core library: answers objc.HWGo.Models.jni.RoutePropertyUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.RoutePropertyUtil;

@Implements(RoutePropertyUtil.class)
public class ShadowRoutePropertyUtil extends ShadowBaseObjectPropertyUtil {
    @Implementation protected static long init() { return make(); }
}
