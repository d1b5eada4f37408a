// Stand-in for the native core library: answers objc.HWGo.Offline.jni.MapGeoNavigatorModule's natives under
// Robolectric: the track the map shows (the part still ahead), the one it showed before, and the point
// 100 m ahead on it.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.MapGeoNavigatorModule;
import objc.HWNavigation.jni.HWGeoNavigator;

@Implements(MapGeoNavigatorModule.class)
public class ShadowMapGeoNavigatorModule extends ShadowHWGeoNavigatorModule {
    static final double OUTRUN = 100;

    static final class State extends Module {
        long active, old;

        void show(double[] points) {
            old = active;
            active = points == null ? 0 : ShadowReferencedGeoTrack.make(points);
            changed(MapGeoNavigatorModule.ObservingKeyActiveMapTrack);
        }

        @Override void trackStarted() { show(nav.points); }
        @Override void trackStopped() { show(null); }

        @Override
        void moved(double[] fix) {
            if (nav.points != null) changed(MapGeoNavigatorModule.ObservingKeyOutrunningLocation);
        }
    }

    @Implementation protected static void configure() { Core.configure(MapGeoNavigatorModule.class); }
    @Implementation protected static long init() { return make(new State()); }

    private State s() { return state(); }

    @Implementation
    public int getState() {
        ShadowHWGeoNavigator.Nav nav = s().nav;
        return nav == null || nav.points == null ? MapGeoNavigatorModule.MapGeoNavigatorModuleStateOnFreeDrive
                : nav.state == HWGeoNavigator.HWGeoNavigatorStateOutOfTrack ? MapGeoNavigatorModule.MapGeoNavigatorModuleStateOutOfTrack
                : MapGeoNavigatorModule.MapGeoNavigatorModuleStateOnTrack;
    }

    @Implementation protected long[] getTransiteLocationsPtr() { return s().nav == null ? new long[0] : s().nav.transit(); }
    @Implementation protected long getOldMapTrackPtr() { return s().old; }
    @Implementation protected long getActiveMapTrackPtr() { return s().active; }

    @Implementation
    protected long getOutrunningLocationPtr() {
        ShadowHWGeoNavigator.Nav nav = s().nav;
        if (nav == null || nav.points == null) return 0;
        double[] p = Geo.pointAt(nav.points, nav.traveled + OUTRUN);
        return ShadowHWLocation.make(Geo.location(p[0], p[1]));
    }

    @Implementation protected long getFinishLocationPtr() { return s().nav == null ? 0 : s().nav.finishLocation(); }
}
