/*
 * A navigator module that links a navigator, a router and a traffic calculator in native code, and
 * reports whether it is rebuilding the route and which route it found.
 */
package objc.HWGo.Offline.jni;

import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWNavigation.jni.HWGeoNavigatorModule;
import objc.HWRouting.jni.HWGeoRouter;
import objc.jnisupport.jni.JNIObject;

public class InstantRebuildRouteNavigatorModule extends HWGeoNavigatorModule {

    public static String ObservingKeyIsRebuildingRoute;

    public final static String ModuleKey = "InstantRebuildRouteNavigatorModule";

    static { configure(); }

    private static native long init(long navigator, long router, long traffic);
    private static native void configure();

    public InstantRebuildRouteNavigatorModule( HWGeoNavigator navigator, HWGeoRouter router, HWGeoTrafficCalculator traffic )
    {
        // All three arguments must be non-null, since each one's native pointer is read before the
        // module exists.
        super( init( navigator.getNativePtr(), router.getNativePtr(), traffic.getNativePtr() ) );
    }

    protected InstantRebuildRouteNavigatorModule( long ptr )
    {
        super( ptr );
    }

    public native boolean isRebuildingRoute();

    private native long getFindedTrackPtr();
    /**
     * Wraps the native pointer through the registry as an HWServerGeoRoute, so the caller can also
     * read that route's map regions.
     */
    public HWServerGeoRoute getFoundRoute()
    {
        return JNIObject.getRegisteredObject( getFindedTrackPtr(), HWServerGeoRoute.class );
    }


}
