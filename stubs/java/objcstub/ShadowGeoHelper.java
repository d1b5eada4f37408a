// Stand-in for the native core library: answers objc.HWGo.Geo.jni.GeoHelper's natives under Robolectric.
// Address and POI searches go through the geocoder's places (ShadowHWGeoGeocoder, Places), routes through
// the router (ShadowHWGeoRouter); each search is bracketed by its start and end events. The traffic and
// buildings servers are not rebuilt: loading their data answers that the service returned none.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.jni.HWCloud;
import objc.HWCore.jni.HWError;
import objc.HWGeocoding.jni.HWGeoGeocoder;
import objc.HWGo.Geo.jni.GeoHelper;
import objc.HWRouting.jni.HWGeoRouter;

@Implements(GeoHelper.class)
public class ShadowGeoHelper extends ShadowJNIObject {
    static final class State { long events; boolean loaded; }

    @Implementation protected static void configure() { Core.configure(GeoHelper.class); }

    @Implementation
    protected static long init(long aGeocoderHandle, long aRouterHandle, long aTrafficCalculatorHandle, long aUserManagerHandle, String aServiceType, int aProvider) {
        return Core.put(new State());
    }

    private State s() { return state(); }

    private void event(int event) { if (s().events != 0) Core.callback(s().events, event); }

    @Implementation
    protected void findAddress(long aLocationHandle, long aCompletionHandle) {
        event(GeoHelper.EventStartTouchGeocoding);
        double[] at = Core.get(aLocationHandle);
        if (at == null) Core.callback(aCompletionHandle, 0L, HWError.init(ShadowHWGeoGeocoder.DOMAIN, HWGeoGeocoder.ErrorEmptyLocation, "No location"));
        else Core.callback(aCompletionHandle, Places.reverse(at[0], at[1]), 0L);
        event(GeoHelper.EventEndTouchGeocoding);
    }

    @Implementation
    protected void findAddresses(long aSearchHandle, long aCompletionHandle) {
        ShadowGeoAddressSearch.State search = Core.get(aSearchHandle);
        event(search.live ? GeoHelper.EventStartLiveGeocoding : GeoHelper.EventStartDefaultGeocoding);
        Object found = ShadowHWGeoGeocoder.search(search.text, search.location);
        if (found instanceof Long) Core.callback(aCompletionHandle, new long[0], found);
        else Core.callback(aCompletionHandle, Core.handles((List<Long>) found), 0L);
        event(search.live ? GeoHelper.EventEndLiveGeocoding : GeoHelper.EventEndDefaultGeocoding);
    }

    /** Searches answer at once, so there is never one to cancel. */
    @Implementation public void cancelFindAddressForSearch() {}
    @Implementation public void cancelFindPOI() {}

    @Implementation
    protected void findPOI(long aSearchHandle, long aCompletionHandle) {
        ShadowGeoPOISearch.State search = Core.get(aSearchHandle);
        List<Long> found = Places.ofType(search.type, search.location);
        if (found.isEmpty()) Core.callback(aCompletionHandle, new long[0], HWError.init(ShadowHWGeoGeocoder.DOMAIN, HWGeoGeocoder.ErrorNotFoundAddress, "No place of type " + search.type));
        else Core.callback(aCompletionHandle, Core.handles(found), 0L);
    }

    @Implementation
    protected void findRoutes(long aSearchHandle, long aCompletionHandle) {
        event(GeoHelper.EventStartDefaultRouting);
        ShadowGeoRouteSearch.State search = Core.get(aSearchHandle);
        List<double[]> points = new ArrayList<>();
        if (search.from() != null) points.add(search.from());
        points.addAll(search.transit);
        if (search.to() != null) points.add(search.to());
        double[] lats = points.stream().mapToDouble(p -> p[0]).toArray(), lons = points.stream().mapToDouble(p -> p[1]).toArray();
        Object route = search.from() == null || search.to() == null
                ? HWError.init("HWGeoRouter", HWGeoRouter.ErrorNotEnterAllNeedsData, "A route needs a start and a finish")
                : ShadowHWGeoRouter.build(lats, lons);
        if (route instanceof Long) Core.callback(aCompletionHandle, new long[0], route);
        else {
            List<Long> addresses = new ArrayList<>();
            if (search.startAddress != 0) addresses.add(search.startAddress);
            if (search.finishAddress != 0) addresses.add(search.finishAddress);
            long ptr = ShadowRoute.fill((ShadowHWGeoRoute.GeoRoute) route, lats, lons, Core.handles(addresses));
            Core.callback(aCompletionHandle, new long[]{ptr}, 0L);
        }
        event(GeoHelper.EventEndDefaultRouting);
    }

    @Implementation protected void setEventHandler(long anHandler) { s().events = anHandler; }

    private static long noData(String what) {
        return HWError.init(HWCloud.ErrorDomain, HWCloud.CloudErrorGeoServiceReturnEmptyData, "The " + what + " service returned no data");
    }

    @Implementation protected void loadTrafficDataToRoute(long aRouteHandle, long aCompletionHandle) { Core.callback(aCompletionHandle, noData("traffic")); }
    @Implementation protected void loadBuildingsDataToRoute(long aRouteHandle, long aCompletionHandle) { Core.callback(aCompletionHandle, noData("buildings")); }
    @Implementation public void load() { s().loaded = true; }
    @Implementation public void free() { s().loaded = false; }
}
