// Stand-in for the native core library: answers objc.HWNavigation.jni.HWGeoNavigatorModule's natives under
// Robolectric. Module is a module's native side: the navigator it is installed in calls it on each event.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWNavigation.jni.HWGeoNavigatorModule;

@Implements(HWGeoNavigatorModule.class)
public class ShadowHWGeoNavigatorModule extends ShadowJNIObject {
    public static class Module {
        long self;
        ShadowHWGeoNavigator.Nav nav;
        boolean paused;

        void start() {}
        void stop() {}
        void trackStarted() {}
        void trackStopped() {}
        void moved(double[] fix) {}
        void stateChanged() {}

        void changed(String key) { Core.changed(self, key); }
    }

    static long make(Module m) {
        m.self = Core.put(m);
        return m.self;
    }

    @Implementation public boolean isPaused() { return this.<Module>state().paused; }
    @Implementation public void setIsPaused(boolean value) { this.<Module>state().paused = value; }
}
