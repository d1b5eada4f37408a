// Stand-in for the native core library: answers objc.HWRouting.jni.HWGeoRoute's natives under Robolectric:
// a router's route, its track, length (m), time (s) and the map tiles it crosses.
package objcstub;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWRouting.jni.HWGeoRoute;

@Implements(HWGeoRoute.class)
public class ShadowHWGeoRoute extends ShadowJNIObject {
    public static final class GeoRoute {
        double[] points = new double[0];
        double distance, seconds;

        /** The zoom-10 map tiles ("10/x/y") of the route's points. */
        Set<String> tiles() {
            Set<String> out = new LinkedHashSet<>();
            for (int i = 0; i < Geo.count(points); i++) out.add(Geo.tile(points[i * 5], points[i * 5 + 1]));
            return out;
        }
    }

    @Implementation protected static long init() { return Core.put(new GeoRoute()); }
}
