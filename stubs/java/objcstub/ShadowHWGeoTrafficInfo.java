// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWGeoTrafficInfo's natives under
// Robolectric: a traffic info is its jam factor.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoTrafficInfo;

@Implements(HWGeoTrafficInfo.class)
public class ShadowHWGeoTrafficInfo extends ShadowJNIObject {
    @Implementation protected static long init() { return Core.put(0.0); }
    @Implementation public double getJamFactor() { return this.<Double>state(); }
}
