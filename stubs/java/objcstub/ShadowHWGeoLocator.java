// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoLocator's natives under Robolectric.
// The locator keeps the last fix its installed provider hands it, notifies ObservingKeyCurrentLocation and
// passes the fix on to the engines that listen (navigators, recorders).
package objcstub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoLocator;

@Implements(HWGeoLocator.class)
public class ShadowHWGeoLocator extends ShadowJNIObject {
    /** A location provider's native side: the locator that installed it gets its fixes. */
    public static class Provider {
        long self, locator;
        void start(int serviceMode) {}
        void stop() {}
        int status() { return HWGeoLocator.HWGeoLocationServiceEnabledStatus; }
        void push(double[] fix) { if (locator != 0) fix(locator, fix); }
    }

    static final class State {
        long provider;
        double[] current;
        final List<Consumer<double[]>> listeners = new ArrayList<>();
    }

    /** Calls back with each new fix of the locator. */
    static void listen(long locator, Consumer<double[]> listener) {
        State s = Core.get(locator);
        if (s != null) s.listeners.add(listener);
    }

    static void fix(long locator, double[] fix) {
        State s = Core.get(locator);
        if (s == null) return;
        s.current = fix.clone();
        Core.changed(locator, HWGeoLocator.ObservingKeyCurrentLocation);
        for (Consumer<double[]> l : new ArrayList<>(s.listeners)) l.accept(fix.clone());
    }

    /** The locator's last fix, or null. */
    static double[] current(long locator) {
        State s = Core.get(locator);
        return s == null || s.current == null ? null : s.current.clone();
    }

    @Implementation protected static void configure() { Core.configure(HWGeoLocator.class); }
    @Implementation protected static long init() { return Core.put(new State()); }

    private State s() { return state(); }

    private Provider provider() { return Core.get(s().provider); }

    @Implementation
    public double getCurrentSpeedInKmH() {
        double[] c = s().current;
        return c == null || c[4] < 0 ? 0 : c[4] * 3.6;
    }

    @Implementation protected long getCurrentLocationPtr() { return s().current == null ? 0 : ShadowHWLocation.make(s().current.clone()); }
    @Implementation protected long getOriginalLocationPtr() { return getCurrentLocationPtr(); }

    @Implementation
    public int getStatus() { return provider() == null ? HWGeoLocator.HWGeoLocationServiceUnknownStatus : provider().status(); }

    @Implementation protected long getLocationProviderPtr() { return s().provider; }

    @Implementation
    protected void installLocationProvider(long locationProviderPtr) {
        if (provider() != null) provider().locator = 0;
        s().provider = locationProviderPtr;
        Provider p = provider();
        p.self = locationProviderPtr;
        p.locator = ptr();
    }

    @Implementation public void start(int serviceMode, String applicationMode) { if (provider() != null) provider().start(serviceMode); }
    @Implementation public void stop(String applicationMode) { if (provider() != null) provider().stop(); }
}
