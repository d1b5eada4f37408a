// Stand-in for the native core library: answers objc.HWCore.jni.HWNumber's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWNumber;

@Implements(HWNumber.class)
public class ShadowHWNumber extends ShadowJNIObject {
    @Implementation
    public int getIntValue() { return this.<Number>state().intValue(); }

    @Implementation
    public double getDoubleValue() { return this.<Number>state().doubleValue(); }

    @Implementation
    public boolean getBooleanValue() { return this.<Number>state().doubleValue() != 0; }
}
