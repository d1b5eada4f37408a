// Stand-in for the native core library: answers objc.HWGo.Models.jni.RouteUtil's natives under Robolectric
// (routes with their properties; a route's addresses are not kept yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWGo.Models.jni.RouteUtil;

@Implements(RouteUtil.class)
public class ShadowRouteUtil extends ShadowBaseObjectUtil {
    private static final String FAVORITE = "user_id = ? AND local_id IN (SELECT parent_id FROM properties WHERE type = ? AND value = ?)";

    @Implementation protected static long init() { return make(); }

    @Implementation protected void installAddressUtil(long ptr) { s().addressUtil = ptr; }

    @Implementation
    protected void saveWithPropertiesAndAddressesOnDB(long route, int filter, long callback) {
        save(route, filter);
        Core.callback(callback);
    }

    @Implementation
    protected void loadObjectWithPropertiesAndAddressesFromDB(int filter, long callback) {
        loadObjectWithPropertiesFromDB(filter, callback);
    }

    @Implementation
    protected void loadFavoritesRoutesCount(int filter, long callback) {
        Core.callback(callback, load(false, FAVORITE, filter, CloudRoute.RoutePropTypeType, CloudRoute.RouteTypeFavorite).size());
    }

    @Implementation
    protected void loadWithPropertiesAndAddressesFavoritesRoutes(int filter, long callback) {
        Core.callback(callback, Core.handles(load(true, FAVORITE, filter, CloudRoute.RoutePropTypeType, CloudRoute.RouteTypeFavorite)));
    }
}
