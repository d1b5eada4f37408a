// Stand-in for the native core library: answers objc.HWCloud.jni.HWCloud's natives under Robolectric. The cloud
// service is not rebuilt: install keeps its settings, and with no sign-in there is no sign-in lifetime.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.jni.HWCloud;

@Implements(HWCloud.class)
public class ShadowHWCloud {
    static String[] installed;

    @Implementation protected static void install(String user, String password, String domain, String server) { installed = new String[]{user, password, domain, server}; }
    @Implementation protected static long getLifetimeDatePtr() { return 0; }
}
