// Stand-in for the native core library: answers objc.AndroidLog.jni.AndroidLogger's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.AndroidLog.jni.AndroidLogger;

@Implements(AndroidLogger.class)
public class ShadowAndroidLogger extends ShadowJNIObject {
    @Implementation
    protected static long init() { return Core.put("android.util.Log"); }
}
