// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWGeoRegion's natives under Robolectric:
// a map region is its tile identifier.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoRegion;

@Implements(HWGeoRegion.class)
public class ShadowHWGeoRegion extends ShadowJNIObject {
    @Implementation public String getIdentifier() { return state(); }
}
