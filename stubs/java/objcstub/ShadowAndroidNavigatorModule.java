// Stand-in for the native core library: answers objc.HWNavigation.jni.AndroidNavigatorModule's natives under
// Robolectric: the navigator's events reach the Java module through its FromObjC calls.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.ReferencedGeoTrack;
import objc.HWNavigation.jni.AndroidNavigatorModule;
import objc.jnisupport.jni.JNIObject;

@Implements(AndroidNavigatorModule.class)
public class ShadowAndroidNavigatorModule extends ShadowHWGeoNavigatorModule {
    static final class State extends Module {
        private void call(String name, Class<?>[] types, Object... args) { Core.fromObjC(Core.peer(self), name, types, args); }

        /** A track handle whose Java peer exists, as the FromObjC call looks it up. */
        private static long peered(long track) {
            if (!(Core.peer(track) instanceof HWGeoTrack)) {
                if (!(Core.get(track) instanceof ShadowReferencedGeoTrack.Track)) track = ShadowReferencedGeoTrack.make(ShadowReferencedGeoTrack.points(track));
                JNIObject.getRegisteredObject(track, ReferencedGeoTrack.class);
            }
            return track;
        }

        @Override void start() { call("startFromObjC", new Class<?>[0]); }
        @Override void stop() { call("stopFromObjC", new Class<?>[0]); }

        @Override
        void trackStarted() {
            long working = peered(ShadowReferencedGeoTrack.make(nav.points));
            call("navigatorStartNavigationOnTrackFromObjC", new Class<?>[]{long.class, long.class}, peered(nav.track), working);
        }

        @Override
        void moved(double[] fix) {
            double[] matched = fix.clone();
            if (nav.match != null && nav.match[1] <= ShadowHWGeoNavigator.OFF_TRACK) {
                matched[0] = nav.match[3];
                matched[1] = nav.match[4];
            }
            call("navigatorChangeCurrentPointFromObjC", new Class<?>[]{double.class, double.class, double.class, double.class, long.class},
                    // The navigator hands its modules the speed in km/h (the speed widgets and limits read it so);
                    // a fix without speed (-1) is handed on as NaN, the unknown speed the widgets read.
                    fix[0], fix[1], fix[3], fix[4] < 0 ? Double.NaN : fix[4] * 3.6, ShadowHWLocation.make(matched));
        }

        @Override void stateChanged() { call("navigatorChangeStateFromObjC", new Class<?>[]{int.class}, nav.state); }
    }

    @Implementation protected static long init() { return make(new State()); }
}
