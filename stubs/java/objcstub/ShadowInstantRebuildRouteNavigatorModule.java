// Stand-in for the native core library: answers objc.HWGo.Offline.jni.InstantRebuildRouteNavigatorModule's
// natives under Robolectric: when the navigator goes out of track, a new route is built from the last fix
// through the transit points still ahead to the finish.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.InstantRebuildRouteNavigatorModule;
import objc.HWNavigation.jni.HWGeoNavigator;

@Implements(InstantRebuildRouteNavigatorModule.class)
public class ShadowInstantRebuildRouteNavigatorModule extends ShadowHWGeoNavigatorModule {
    static final class State extends Module {
        boolean rebuilding;
        long found;

        @Override
        void stateChanged() {
            if (nav.state != HWGeoNavigator.HWGeoNavigatorStateOutOfTrack || nav.fix == null || nav.points == null) return;
            rebuilding = true;
            changed(InstantRebuildRouteNavigatorModule.ObservingKeyIsRebuildingRoute);
            double[] g = nav.given();
            java.util.List<double[]> points = new java.util.ArrayList<>();
            points.add(new double[]{nav.fix[0], nav.fix[1]});
            for (int i = 1; i < g.length / 2; i++)
                if (i == g.length / 2 - 1 || Geo.project(nav.points, g[i * 2], g[i * 2 + 1])[0] > nav.traveled) points.add(new double[]{g[i * 2], g[i * 2 + 1]});
            double[] lats = points.stream().mapToDouble(p -> p[0]).toArray(), lons = points.stream().mapToDouble(p -> p[1]).toArray();
            Object route = ShadowHWGeoRouter.build(lats, lons);
            found = route instanceof ShadowHWGeoRoute.GeoRoute ? Core.put(route) : 0;
            rebuilding = false;
            changed(InstantRebuildRouteNavigatorModule.ObservingKeyIsRebuildingRoute);
        }
    }

    @Implementation protected static void configure() { Core.configure(InstantRebuildRouteNavigatorModule.class); }
    @Implementation protected static long init(long navigator, long router, long traffic) { return make(new State()); }

    @Implementation public boolean isRebuildingRoute() { return this.<State>state().rebuilding; }
    @Implementation protected long getFindedTrackPtr() { return this.<State>state().found; }
}
