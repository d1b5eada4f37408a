// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoManualLocationProvider's natives under
// Robolectric: the position set by hand goes to the locator while playing, and once on next.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoManualLocationProvider;

@Implements(HWGeoManualLocationProvider.class)
public class ShadowHWGeoManualLocationProvider extends ShadowJNIObject {
    static final class State extends ShadowHWGeoLocator.Provider {
        double latitude, longitude, course;
        int mode = HWGeoManualLocationProvider.HWGeoManualLocationProviderPlayModePause;

        void changed() {
            if (mode == HWGeoManualLocationProvider.HWGeoManualLocationProviderPlayModePlay) emit();
        }

        void emit() {
            double[] fix = Geo.location(latitude, longitude);
            fix[3] = course;
            push(fix);
        }
    }

    @Implementation
    protected static long init() {
        State s = new State();
        s.self = Core.put(s);
        return s.self;
    }

    private State s() { return state(); }

    @Implementation public double getActiveCourse() { return s().course; }
    @Implementation public int getPlayMode() { return s().mode; }

    @Implementation
    public void nextEmulation() {
        s().mode = HWGeoManualLocationProvider.HWGeoManualLocationProviderPlayModeNext;
        s().emit();
    }

    @Implementation public void pauseEmulation() { s().mode = HWGeoManualLocationProvider.HWGeoManualLocationProviderPlayModePause; }

    @Implementation
    public void startEmulation() {
        s().mode = HWGeoManualLocationProvider.HWGeoManualLocationProviderPlayModePlay;
        s().emit();
    }

    @Implementation public void setActiveCourse(double activeCourse) { s().course = activeCourse; s().changed(); }
    @Implementation public void setLatitude(double latitude) { s().latitude = latitude; s().changed(); }
    @Implementation public void setLongitude(double longitude) { s().longitude = longitude; s().changed(); }
}
