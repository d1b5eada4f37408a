// Stand-in for the native core library: answers objc.HWTask.jni.HWNetwork's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWTask.jni.HWNetwork;

@Implements(HWNetwork.class)
public class ShadowHWNetwork {
    @Implementation protected static void configure() { Core.configure(HWNetwork.class); }
}
