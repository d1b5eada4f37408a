// Stand-in for the native core library: answers objc.HWGo.Models.jni.AddressPropertyUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.AddressPropertyUtil;

@Implements(AddressPropertyUtil.class)
public class ShadowAddressPropertyUtil extends ShadowBaseObjectPropertyUtil {
    @Implementation protected static long init() { return make(); }
}
