// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWServerTrafficService's natives under
// Robolectric. The traffic server is not rebuilt: the service keeps its address and API version, and
// traffic requests answer that it returned no data (ShadowGeoHelper).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWServerTrafficService;

@Implements(HWServerTrafficService.class)
public class ShadowHWServerTrafficService extends ShadowJNIObject {
    @Implementation protected static long init(String hmiService, int serviceVersion) { return Core.put(new Object[]{hmiService, serviceVersion}); }
}
