// Stand-in for the native core library: answers objc.HWGo.Models.jni.PromoMilesUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.PromoMilesUtil;

@Implements(PromoMilesUtil.class)
public class ShadowPromoMilesUtil extends ShadowBaseObjectUtil {
    @Implementation protected static long init() { return make(); }
}
