// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWOfflineGeocodingService's natives under
// Robolectric. There is no offline address map here: the service keeps its folders, and the geocoder searches
// the addresses the app's database holds (Places).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWOfflineGeocodingService;

@Implements(HWOfflineGeocodingService.class)
public class ShadowHWOfflineGeocodingService extends ShadowJNIObject {
    @Implementation protected static long init(String documents, String caches) { return Core.put(new String[]{documents, caches}); }
}
