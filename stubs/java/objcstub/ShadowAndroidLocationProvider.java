// Stand-in for the native core library: answers objc.HWGeoCore.jni.AndroidLocationProvider's natives under
// Robolectric: the locator starts and stops it through its FromObjC calls, and each fix it pushes through
// setCurrentLocation goes to that locator.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.AndroidLocationProvider;

@Implements(AndroidLocationProvider.class)
public class ShadowAndroidLocationProvider extends ShadowJNIObject {
    static final class State extends ShadowHWGeoLocator.Provider {
        @Override void start(int serviceMode) { Core.fromObjC(Core.peer(self), "startFromObjC", new Class<?>[]{int.class}, serviceMode); }
        @Override void stop() { Core.fromObjC(Core.peer(self), "stopFromObjC", new Class<?>[0]); }
        @Override int status() { return (Integer) Core.fromObjC(Core.peer(self), "getStatusFromObjC", new Class<?>[0]); }
    }

    @Implementation
    protected static long init() {
        State s = new State();
        s.self = Core.put(s);
        return s.self;
    }

    @Implementation
    protected void setCurrentLocation(long locationPtr) {
        double[] fix = Core.get(locationPtr);
        if (fix != null) this.<State>state().push(fix.clone());
    }
}
