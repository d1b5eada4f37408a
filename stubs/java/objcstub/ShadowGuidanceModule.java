// Stand-in for the native core library: answers objc.HWGo.Offline.jni.GuidanceModule's natives under
// Robolectric: the maneuvers at the turns of the navigated track, the next one ahead and the distance to it.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.GuidanceModule;

@Implements(GuidanceModule.class)
public class ShadowGuidanceModule extends ShadowHWGeoNavigatorModule {
    static final class State extends Module {
        final List<Long> maneuvers = new ArrayList<>();
        double distance;
        String street = "";

        @Override
        void trackStarted() {
            boolean transits = nav.given().length > 4;
            for (Geo.Turn t : Geo.turns(nav.points))
                maneuvers.add(Core.put(ShadowOfflineHWGeoManeuver.of(t, transits && !t.finish() ? t.index : 0)));
            update();
        }

        @Override
        void trackStopped() {
            maneuvers.clear();
            update();
        }

        @Override void moved(double[] fix) { update(); }

        /** The index of the first maneuver still ahead (the finish stays ahead until reached), or -1. */
        int current() {
            for (int i = 0; i < maneuvers.size(); i++) {
                ShadowOfflineHWGeoManeuver.State m = Core.get(maneuvers.get(i));
                if (m.along > nav.traveled || i == maneuvers.size() - 1) return i;
            }
            return -1;
        }

        void update() {
            int i = current();
            double d = i < 0 ? 0 : Math.max(0, Core.<ShadowOfflineHWGeoManeuver.State>get(maneuvers.get(i)).along - nav.traveled);
            if (d == distance) return;
            distance = d;
            changed(GuidanceModule.ObservingKeyDistanceToNextGuidance);
        }

        long at(int i) { return i < 0 || i >= maneuvers.size() ? 0 : maneuvers.get(i); }
    }

    @Implementation protected static void configure() { Core.configure(GuidanceModule.class); }
    @Implementation protected static long init(long navigatorPtr) { return make(new State()); }

    private State s() { return state(); }

    @Implementation public String getStreetname() { return s().street; }
    @Implementation public double getDistanceToNextGuidance() { return s().distance; }
    @Implementation protected long getCurrentManeuverPtr() { return s().nav == null ? 0 : s().at(s().current()); }

    @Implementation
    protected long getNextManeuverPtr() {
        int i = s().nav == null ? -1 : s().current();
        return i < 0 ? 0 : s().at(i + 1);
    }
}
