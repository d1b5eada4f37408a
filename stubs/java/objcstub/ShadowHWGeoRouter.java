// Stand-in for the native core library: answers objc.HWRouting.jni.HWGeoRouter's natives under Robolectric.
// A route joins the given points with straight segments; its time is its length at 50 km/h.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWRouting.jni.HWGeoRouter;

@Implements(HWGeoRouter.class)
public class ShadowHWGeoRouter extends ShadowJNIObject {
    static final double SPEED = 50 / 3.6;
    static final double MIN_DISTANCE = 10;

    static final class State {
        final long service, geocoder, corrector;
        State(long service, long geocoder, long corrector) { this.service = service; this.geocoder = geocoder; this.corrector = corrector; }
    }

    @Implementation protected static void configure() { Core.configure(HWGeoRouter.class); }

    @Implementation
    protected static long init(long routeService, long geocoder, long locationCorrector, long languageHelper) {
        return Core.put(new State(routeService, geocoder, locationCorrector));
    }

    /** The route through the points, or an HWError handle when they can't make one. */
    static Object build(double[] lats, double[] lons) {
        if (lats.length < 2 || lats.length != lons.length)
            return HWError.init("HWGeoRouter", HWGeoRouter.ErrorWrongLocations, "A route needs a start and a finish");
        for (int i = 0; i < lats.length; i++)
            if (Math.abs(lats[i]) > 90 || Math.abs(lons[i]) > 180)
                return HWError.init("HWGeoRouter", HWGeoRouter.ErrorWrongLocations, "Wrong location " + lats[i] + ", " + lons[i]);
        ShadowHWGeoRoute.GeoRoute route = new ShadowHWGeoRoute.GeoRoute();
        route.points = Geo.track(lats, lons, SPEED);
        route.distance = Geo.length(route.points);
        if (route.distance < MIN_DISTANCE)
            return HWError.init("HWGeoRouter", HWGeoRouter.ErrorSmallDistanceBetweenLocations, "The points are too close");
        route.seconds = route.distance / SPEED;
        return route;
    }

    @Implementation
    protected void findRoutesByLocations(double[] latitudes, double[] longitudes, long callback) {
        Object route = build(latitudes, longitudes);
        if (route instanceof Long) Core.callback(callback, new long[0], route);
        else Core.callback(callback, new long[]{Core.put(route)}, 0L);
    }
}
