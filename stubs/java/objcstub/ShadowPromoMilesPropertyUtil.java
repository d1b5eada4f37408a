// Stand-in for the native core library: answers objc.HWGo.Models.jni.PromoMilesPropertyUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.PromoMilesPropertyUtil;

@Implements(PromoMilesPropertyUtil.class)
public class ShadowPromoMilesPropertyUtil extends ShadowBaseObjectPropertyUtil {
    @Implementation protected static long init() { return make(); }
}
