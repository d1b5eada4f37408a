// Stand-in for the native core library: answers objc.HWGeocoding.jni.HWGeoAddress's natives under Robolectric:
// a geocoded address holds the same properties as an Address.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeocoding.jni.HWGeoAddress;

@Implements(HWGeoAddress.class)
public class ShadowHWGeoAddress extends ShadowJNIObject {
    @Implementation protected static long init() { return ShadowCloudBaseObject.make(); }
}
