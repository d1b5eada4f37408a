// Stand-in for the native core library: answers objc.HWGo.Offline.jni.TrafficNavigatorModule's natives under
// Robolectric: the jam factors of the navigated route's traffic data and the segment the drive is on.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWGo.Offline.jni.TrafficNavigatorModule;

@Implements(TrafficNavigatorModule.class)
public class ShadowTrafficNavigatorModule extends ShadowHWGeoNavigatorModule {
    static final class State extends Module {
        double[] jams = new double[0];
        int position = -1;

        @Override
        void trackStarted() {
            Object track = Core.get(nav.track);
            jams = track instanceof ShadowCloudBaseObject.State
                    ? ShadowHWGeoTrafficCalculator.parse(ShadowHWPropertyArray.get(((ShadowCloudBaseObject.State) track).properties, CloudRoute.RoutePropTypeTrafficData))
                    : new double[0];
            changed(TrafficNavigatorModule.ObservingKeyJamFactorArray);
        }

        @Override
        void trackStopped() {
            jams = new double[0];
            position = -1;
            changed(TrafficNavigatorModule.ObservingKeyJamFactorArray);
        }

        @Override
        void moved(double[] fix) {
            int p = nav.match == null ? -1 : (int) nav.match[2];
            if (p == position) return;
            position = p;
            changed(TrafficNavigatorModule.ObservingKeyCurrentPosition);
        }
    }

    @Implementation protected static void configure() { Core.configure(TrafficNavigatorModule.class); }
    @Implementation protected static long init() { return make(new State()); }

    @Implementation public int getCurrentPosition() { return this.<State>state().position; }
    @Implementation protected long[] getJamFactorArrayPtr() { return ShadowHWGeoTrafficCalculator.infos(this.<State>state().jams); }
}
