// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWOfflineRoutingService's natives under
// Robolectric. There are no offline road maps here: the service keeps its settings, and routes follow the
// straight segments between the given points (ShadowHWGeoRouter).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWOfflineRoutingService;

@Implements(HWOfflineRoutingService.class)
public class ShadowHWOfflineRoutingService extends ShadowJNIObject {
    static final class State {
        final boolean fastest; final int maxRoutes;
        State(boolean fastest, int maxRoutes) { this.fastest = fastest; this.maxRoutes = maxRoutes; }
    }

    @Implementation
    protected static long init(String docsPath, long languagePtr, boolean fastest, int maxRoutes) { return Core.put(new State(fastest, maxRoutes)); }
}
