// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWServerGeoRoute's natives under
// Robolectric: a route with the map regions (tiles) it passes.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWServerGeoRoute;

@Implements(HWServerGeoRoute.class)
public class ShadowHWServerGeoRoute extends ShadowHWGeoRoute {
    @Implementation protected static long init() { return Core.put(new GeoRoute()); }

    @Implementation
    protected long[] getMapHashesPtrs() {
        return this.<GeoRoute>state().tiles().stream().mapToLong(Core::put).toArray();
    }
}
