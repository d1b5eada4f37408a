// Stand-in for the native core library: answers objc.HWCore.jni.HWDateTime's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWDateTime;

@Implements(HWDateTime.class)
public class ShadowHWDateTime extends ShadowJNIObject {
    @Implementation
    protected static long init(double seconds) {
        return Core.put(seconds);
    }

    @Implementation
    public double getSeconds() { return this.<Double>state(); }
}
