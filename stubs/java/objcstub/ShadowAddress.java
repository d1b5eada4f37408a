// Stand-in for the native core library: answers objc.HWGo.Models.jni.Address's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.Address;

@Implements(Address.class)
public class ShadowAddress extends ShadowCloudAddress {
    @Implementation protected static long init() { return make(); }
}
