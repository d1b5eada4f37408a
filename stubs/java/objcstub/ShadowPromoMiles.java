// Stand-in for the native core library: answers objc.HWGo.Models.jni.PromoMiles's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.PromoMiles;

@Implements(PromoMiles.class)
public class ShadowPromoMiles extends ShadowCloudBaseObject {
    @Implementation protected static void configure() { Core.configure(PromoMiles.class); }
    @Implementation protected static long init() { return make(); }
}
