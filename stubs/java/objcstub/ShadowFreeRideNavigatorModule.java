// Stand-in for the native core library: answers objc.HWGo.Offline.jni.FreeRideNavigatorModule's natives under
// Robolectric: the drive location, and whether it is on the navigated track, off it or on a free drive.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.FreeRideNavigatorModule;
import objc.HWNavigation.jni.HWGeoNavigator;

@Implements(FreeRideNavigatorModule.class)
public class ShadowFreeRideNavigatorModule extends ShadowHWGeoNavigatorModule {
    static final class State extends Module {
        int state = FreeRideNavigatorModule.FreeRideNavigatorModuleStateOnFreeDrive;
        String street = "";
        double[] drive;

        @Override void trackStarted() { update(); }
        @Override void trackStopped() { update(); }
        @Override void stateChanged() { update(); }

        @Override
        void moved(double[] fix) {
            drive = fix;
            changed(FreeRideNavigatorModule.ObservingKeyDriveLocation);
            update();
            if (nav.points != null) changed(FreeRideNavigatorModule.ObservingKeyDetalisedLocations);
        }

        void update() {
            int value = nav.points == null ? FreeRideNavigatorModule.FreeRideNavigatorModuleStateOnFreeDrive
                    : nav.state == HWGeoNavigator.HWGeoNavigatorStateOutOfTrack ? FreeRideNavigatorModule.FreeRideNavigatorModuleStateOutOfTrack
                    : FreeRideNavigatorModule.FreeRideNavigatorModuleStateOnTrack;
            if (value == state) return;
            state = value;
            changed(FreeRideNavigatorModule.ObservingKeyState);
        }
    }

    @Implementation protected static void configure() { Core.configure(FreeRideNavigatorModule.class); }
    @Implementation protected static long init() { return make(new State()); }

    private State s() { return state(); }

    @Implementation public int getState() { return s().state; }
    @Implementation public int getLocationIndex() { return s().nav == null || s().nav.match == null ? -1 : (int) s().nav.match[2]; }
    @Implementation public String getStreetName() { return s().street; }

    @Implementation
    public void setStreetName(String name) {
        s().street = name;
        s().changed(FreeRideNavigatorModule.ObservingKeyStreetName);
    }

    @Implementation protected long getDriveLocationPtr() { return s().drive == null ? 0 : ShadowHWLocation.make(s().drive.clone()); }
    @Implementation protected long[] getTransiteLocationsPtr() { return s().nav == null ? new long[0] : s().nav.transit(); }
    @Implementation protected long getFinishLocationPtr() { return s().nav == null ? 0 : s().nav.finishLocation(); }

    @Implementation
    protected long getDetalisedTrackPtr() {
        ShadowHWGeoNavigator.Nav nav = s().nav;
        return nav == null || nav.points == null ? 0 : ShadowReferencedGeoTrack.make(Geo.rest(nav.points, nav.traveled));
    }
}
