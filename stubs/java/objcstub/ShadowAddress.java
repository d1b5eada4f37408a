// Stand-in for the native core library: answers objc.HWGo.Models.jni.Address's natives under Robolectric;
// the location is made from the Lat and Lon properties.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGo.Models.jni.Address;

@Implements(Address.class)
public class ShadowAddress extends ShadowCloudAddress {
    @Implementation protected static long init() { return make(); }

    @Implementation
    protected long getLocationPtr() {
        if (!properties().isHaveNotEmptyProperty(CloudAddress.AddressPropTypeLat)) return 0;
        return ShadowHWLocation.init(properties().getDoubleForType(CloudAddress.AddressPropTypeLat), properties().getDoubleForType(CloudAddress.AddressPropTypeLon));
    }
}
