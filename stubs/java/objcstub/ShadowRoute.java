// Stand-in for the native core library: answers objc.HWGo.Models.jni.Route's natives under Robolectric.
// A route keeps its type and addresses here; its points, tiles and server route come from the router,
// which is not answered yet, so they are empty.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWGo.Models.jni.Route;

@Implements(Route.class)
public class ShadowRoute extends ShadowCloudRoute {
    @Implementation protected static long init() { return make(); }

    @Implementation public String getType() { return properties().getStringForType(CloudRoute.RoutePropTypeType); }
    @Implementation protected long[] getAddressesPtr() { return this.<State>state().addresses.clone(); }
    @Implementation protected double[] getLocationsData() { return new double[0]; }
    @Implementation protected long[] getLocationsPtr() { return new long[0]; }
    @Implementation protected long[] getTilesPtrs() { return new long[0]; }
    @Implementation protected long[] getOriginalTransiteLocationsPtr() { return new long[0]; }
}
