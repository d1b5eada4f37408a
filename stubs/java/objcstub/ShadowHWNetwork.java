// Stand-in for the native core library: answers objc.HWTask.jni.HWNetwork's only native, configure(), under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWTask.jni.HWNetwork;

@Implements(HWNetwork.class)
public class ShadowHWNetwork {
    @Implementation protected static void configure() { Core.configure(HWNetwork.class); }
}
