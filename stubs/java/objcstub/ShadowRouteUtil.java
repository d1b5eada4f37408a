// Stand-in for the native core library: answers objc.HWGo.Models.jni.RouteUtil's natives under Robolectric
// (routes with their properties and their addresses).
package objcstub;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWGo.Models.jni.RouteUtil;

@Implements(RouteUtil.class)
public class ShadowRouteUtil extends ShadowBaseObjectUtil {
    private static final String FAVORITE = "user_id = ? AND local_id IN (SELECT parent_id FROM properties WHERE type = ? AND value = ?)";

    @Implementation protected static long init() { return make(); }

    @Implementation protected void installAddressUtil(long ptr) { s().addressUtil = ptr; }

    /** Saves the route, then its addresses as the route's children. */
    @Implementation
    protected void saveWithPropertiesAndAddressesOnDB(long route, int filter, long callback) {
        save(route, filter);
        ShadowCloudBaseObject.State r = Core.get(route);
        for (long address : r.addresses) {
            Core.<ShadowCloudBaseObject.State>get(address).localParentID = r.localID;
            save("Address", address, filter);
        }
        Core.callback(callback);
    }

    private List<Long> withAddresses(List<Long> routes) {
        for (long route : routes) {
            ShadowCloudBaseObject.State r = Core.get(route);
            r.addresses = Core.handles(load("Address", true, "local_parent_id = ?", r.localID));
        }
        return routes;
    }

    @Implementation
    protected void loadObjectWithPropertiesAndAddressesFromDB(int filter, long callback) {
        List<Long> routes = withAddresses(load(true, "user_id = ?", filter));
        Core.callback(callback, routes.isEmpty() ? 0L : routes.get(0));
    }

    @Implementation
    protected void loadFavoritesRoutesCount(int filter, long callback) {
        Core.callback(callback, load(false, FAVORITE, filter, CloudRoute.RoutePropTypeType, CloudRoute.RouteTypeFavorite).size());
    }

    @Implementation
    protected void loadWithPropertiesAndAddressesFavoritesRoutes(int filter, long callback) {
        Core.callback(callback, Core.handles(withAddresses(load(true, FAVORITE, filter, CloudRoute.RoutePropTypeType, CloudRoute.RouteTypeFavorite))));
    }
}
