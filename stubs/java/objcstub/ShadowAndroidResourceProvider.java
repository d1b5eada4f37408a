// Stand-in for the native core library: answers objc.HWCore.jni.AndroidResourceProvider's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.AndroidResourceProvider;

@Implements(AndroidResourceProvider.class)
public class ShadowAndroidResourceProvider extends ShadowJNIObject {
    @Implementation
    protected static long init() { return Core.put("resource provider"); }
}
