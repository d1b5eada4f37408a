// Stand-in for the native core library: answers objc.HWGo.Models.jni.Route's natives under Robolectric.
// A route keeps its type and addresses; the router's track, the points it was asked for and the router's
// route come from GeoHelper's findRoutes (fill), and its coordinates property holds the track as an
// encoded polyline, read back by updateCoordiantes.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGo.Models.jni.Route;

@Implements(Route.class)
public class ShadowRoute extends ShadowCloudRoute {
    @Implementation protected static long init() { return make(); }

    /** Makes a route object from a router's route through the given points. */
    static long fill(ShadowHWGeoRoute.GeoRoute geo, double[] lats, double[] lons, long[] addresses) {
        long ptr = make();
        State s = Core.get(ptr);
        s.points = geo.points.clone();
        s.given = new double[lats.length * 2];
        for (int i = 0; i < lats.length; i++) { s.given[i * 2] = lats[i]; s.given[i * 2 + 1] = lons[i]; }
        s.geoRoute = Core.put(geo);
        s.addresses = addresses;
        long properties = s.properties;
        ShadowHWPropertyArray.set(properties, CloudRoute.RoutePropTypeType, CloudRoute.RouteTypeLocal);
        ShadowHWPropertyArray.set(properties, CloudRoute.RoutePropTypeDistance, String.valueOf(geo.distance));
        ShadowHWPropertyArray.set(properties, CloudRoute.RoutePropTypeTime, String.valueOf(geo.seconds));
        ShadowHWPropertyArray.set(properties, CloudRoute.RoutePropTypeCoordinates, encode(geo.points));
        ShadowHWPropertyArray.set(properties, CloudRoute.RoutePropTypeCreateDateTime, String.valueOf(System.currentTimeMillis() / 1000.0));
        return ptr;
    }

    /** The track's points in the Encoded Polyline Algorithm Format, 5 decimals. */
    static String encode(double[] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (int i = 0; i < Geo.count(points); i++) {
            long lat = Math.round(points[i * 5] * 1e5), lon = Math.round(points[i * 5 + 1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lon - lastLon}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private State s() { return state(); }

    @Implementation
    public void updateCoordiantes() {
        String coordinates = properties().getStringForType(CloudRoute.RoutePropTypeCoordinates);
        if (coordinates == null || coordinates.isEmpty()) return;
        double[] pairs = (double[]) Core.fromObjC(HWGeo.class, "decodeGeoStringFromObjC", new Class<?>[]{String.class, int.class}, coordinates, 5);
        double[] lats = new double[pairs.length / 2], lons = new double[pairs.length / 2];
        for (int i = 0; i < lats.length; i++) { lats[i] = pairs[i * 2]; lons[i] = pairs[i * 2 + 1]; }
        s().points = Geo.track(lats, lons, ShadowHWGeoRouter.SPEED);
    }

    @Implementation public String getType() { return properties().getStringForType(CloudRoute.RoutePropTypeType); }
    @Implementation protected long[] getAddressesPtr() { return s().addresses.clone(); }
    @Implementation protected double[] getLocationsData() { return s().points.clone(); }
    @Implementation protected long[] getLocationsPtr() { return ShadowReferencedGeoTrack.locations(s().points); }
    @Implementation protected long getLocationPtr() { return Geo.count(s().points) == 0 ? 0 : ShadowHWLocation.make(Geo.location(s().points, 0)); }

    @Implementation
    protected long[] getTilesPtrs() {
        ShadowHWGeoRoute.GeoRoute geo = Core.get(s().geoRoute);
        return geo == null ? new long[0] : geo.tiles().stream().mapToLong(Core::put).toArray();
    }

    @Implementation protected long getGeoRoutePtr() { return s().geoRoute; }

    @Implementation
    protected long getOriginalFinishLocationPtr() {
        double[] g = s().given;
        return g.length == 0 ? 0 : ShadowHWLocation.make(Geo.location(g[g.length - 2], g[g.length - 1]));
    }

    @Implementation
    protected long[] getOriginalTransiteLocationsPtr() {
        double[] g = s().given;
        long[] out = new long[Math.max(0, g.length / 2 - 2)];
        for (int i = 0; i < out.length; i++) out[i] = ShadowHWLocation.make(Geo.location(g[i * 2 + 2], g[i * 2 + 3]));
        return out;
    }
}
