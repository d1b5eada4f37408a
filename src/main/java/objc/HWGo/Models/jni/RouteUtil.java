/*
 * Database helper for routes that adds operations saving and loading routes together with their
 * addresses, plus a favorites count and a favorites list. installAddressUtil attaches an
 * AddressUtil by its native pointer. As in the other helpers, each public method registers its
 * callback and passes the handle to a private native method. The static block pairs both route
 * callback interfaces with Route.
 */
package objc.HWGo.Models.jni;

import java.util.List;

public class RouteUtil extends BaseObjectUtil<Route> {

    static {
        registerCallbackClass(RouteCallback.class, Route.class);
        registerCallbackClass(RouteACallback.class, Route.class);
    }

    protected RouteUtil(long ptr) {
        super(ptr);
    }

    public RouteUtil() {
        super(init());
    }

    protected native static long init();

    public final static String CommonDataContextKey = "RouteUtil";

    // AddressUtil install

    private native void installAddressUtil(long ptr);

    public void installAddressUtil(AddressUtil util) {
        installAddressUtil(util.getNativePtr());
    }

    // saveWithPropertiesAndAddressesOnDB

    private native void saveWithPropertiesAndAddressesOnDB(long route, int filter, long callback);

    public void saveWithPropertiesAndAddressesOnDB(Route route, int filter, JNIVoidCallback callback) {
        // A null route throws NullPointerException from getNativePtr before the callback is
        // registered.
        saveWithPropertiesAndAddressesOnDB(route.getNativePtr(), filter, registerCallback(callback));
    }

    // loadObjectWithPropertiesAndAddressesFromDB

    private native void loadObjectWithPropertiesAndAddressesFromDB(int filter, long callback);

    public void loadObjectWithPropertiesAndAddressesFromDB(int filter, RouteCallback callback) {
        // Takes a RouteCallback, so the result is delivered as a single Route.
        loadObjectWithPropertiesAndAddressesFromDB(filter, registerCallback(callback));
    }

    public interface RouteCallback extends BaseObjectCallback<Route> {
        void onCall(Route route);
    }
    public interface RouteACallback extends BaseObjectACallback<Route> {
        @Override
        void onCall(List<Route> routes);
    }

    // loadFavoritesRoutesCount

    private native void loadFavoritesRoutesCount(int filter, long callback);

    public void loadFavoritesRoutesCount(int filter, JNIIntCallback callback) {
        // The count arrives through JNIIntCallback rather than through a route callback.
        loadFavoritesRoutesCount(filter, registerCallback(callback));
    }

    // loadWithPropertiesAndAddressesFavoritesRoutes

    private native void loadWithPropertiesAndAddressesFavoritesRoutes(int filter, long callback);

    public void loadWithPropertiesAndAddressesFavoritesRoutes(int filter, RouteACallback callback) {
        // The list result goes to RouteACallback, typed as Route.
        loadWithPropertiesAndAddressesFavoritesRoutes(filter, registerCallback(callback));
    }

}
