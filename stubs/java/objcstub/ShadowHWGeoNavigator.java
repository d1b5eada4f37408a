// Stand-in for the native core library: answers objc.HWNavigation.jni.HWGeoNavigator's natives under
// Robolectric. Each fix of the locator is matched to the track being navigated: the distance travelled along
// it grows, more than 50 m off it is out of track, and within 20 m of its end the navigation finishes and its
// completion is called. The installed modules are told of each step.
package objcstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWNavigation.jni.HWGeoNavigator;

@Implements(HWGeoNavigator.class)
public class ShadowHWGeoNavigator extends ShadowJNIObject {
    static final double OFF_TRACK = 50, FINISH = 20;

    public static final class Nav {
        long self, locator, track, completion, data;
        final Map<String, Long> modules = new LinkedHashMap<>();
        boolean started, paused;
        int state = HWGeoNavigator.HWGeoNavigatorStateUnknown;
        /** The track being navigated (null on free ride), its length, and the distance travelled along it. */
        double[] points;
        double length, traveled;
        /** The last fix and its match on the track {along, off, segment, lat, lon}. */
        double[] fix, match;

        /** The points the track was asked for (lat, lon pairs): a route's, else the track's ends. */
        double[] given() {
            Object t = Core.get(track);
            if (t instanceof ShadowCloudBaseObject.State && ((ShadowCloudBaseObject.State) t).given.length >= 4)
                return ((ShadowCloudBaseObject.State) t).given.clone();
            int last = Geo.count(points) - 1;
            return points == null ? new double[0] : new double[]{points[0], points[1], points[last * 5], points[last * 5 + 1]};
        }

        /** New location handles of the transit points between the start and the finish. */
        long[] transit() {
            double[] g = given();
            long[] out = new long[Math.max(0, g.length / 2 - 2)];
            for (int i = 0; i < out.length; i++) out[i] = ShadowHWLocation.make(Geo.location(g[i * 2 + 2], g[i * 2 + 3]));
            return out;
        }

        long finishLocation() {
            int last = Geo.count(points) - 1;
            return last < 0 ? 0 : ShadowHWLocation.make(Geo.location(points, last));
        }

        double left() { return points == null ? 0 : Math.max(0, length - traveled); }

        List<ShadowHWGeoNavigatorModule.Module> active() {
            List<ShadowHWGeoNavigatorModule.Module> out = new ArrayList<>();
            for (long ptr : modules.values()) {
                ShadowHWGeoNavigatorModule.Module m = Core.get(ptr);
                if (m != null && !m.paused) out.add(m);
            }
            return out;
        }

        void setState(int value) {
            if (state == value) return;
            state = value;
            for (ShadowHWGeoNavigatorModule.Module m : active()) m.stateChanged();
        }

        void moved(double[] fix) {
            this.fix = fix;
            if (!started || paused) return;
            boolean finished = false;
            if (points != null) {
                match = Geo.project(points, fix[0], fix[1]);
                if (match[1] > OFF_TRACK) setState(HWGeoNavigator.HWGeoNavigatorStateOutOfTrack);
                else {
                    traveled = Math.max(traveled, match[0]);
                    finished = left() <= FINISH;
                    setState(finished ? HWGeoNavigator.HWGeoNavigatorStateOnTrackFinish : HWGeoNavigator.HWGeoNavigatorStateOnWorkingTrack);
                }
            }
            for (ShadowHWGeoNavigatorModule.Module m : active()) m.moved(fix);
            if (finished) finish(0, true);
        }

        void finish(long error, boolean success) {
            long completion = this.completion;
            stopTrack(HWGeoNavigator.HWGeoNavigatorStateOnFreeRide);
            if (completion != 0) Core.callback(completion, error, success);
        }

        void stopTrack(int newState) {
            if (points == null) return;
            points = null;
            match = null;
            track = completion = 0;
            for (ShadowHWGeoNavigatorModule.Module m : active()) m.trackStopped();
            setState(newState);
        }
    }

    @Implementation protected static void configure() { Core.configure(HWGeoNavigator.class); }

    @Implementation
    protected static long init(long locatorPtr) {
        Nav n = new Nav();
        n.self = Core.put(n);
        n.locator = locatorPtr;
        ShadowHWGeoLocator.listen(locatorPtr, n::moved);
        return n.self;
    }

    private Nav n() { return state(); }

    @Implementation
    protected long getModuleByKey(String key) {
        Long ptr = n().modules.get(key);
        return ptr == null ? 0 : ptr;
    }

    @Implementation
    protected void installModule(long modulePtr, String key) {
        ShadowHWGeoNavigatorModule.Module m = Core.get(modulePtr);
        m.nav = n();
        n().modules.put(key, modulePtr);
        if (n().started) m.start();
        if (n().points != null) m.trackStarted();
    }

    @Implementation
    public void startNavigation() {
        if (n().started) return;
        n().started = true;
        for (ShadowHWGeoNavigatorModule.Module m : n().active()) m.start();
        n().setState(HWGeoNavigator.HWGeoNavigatorStateOnFreeRide);
    }

    @Implementation
    public void stopNavigation() {
        n().stopTrack(HWGeoNavigator.HWGeoNavigatorStateUnknown);
        n().started = false;
        for (ShadowHWGeoNavigatorModule.Module m : n().active()) m.stop();
        n().setState(HWGeoNavigator.HWGeoNavigatorStateUnknown);
    }

    @Implementation
    public void cancelNavigationOnTrack() {
        Nav n = n();
        if (n.points == null) return;
        n.setState(HWGeoNavigator.HWGeoNavigatorStateCancelNavigationOnTrack);
        n.finish(0, false);
    }

    @Implementation public void stopNavigationOnTrack() { n().stopTrack(HWGeoNavigator.HWGeoNavigatorStateOnFreeRide); }

    @Implementation
    protected void startNavigationOnTrack(long trackPtr, long dictionaryPtr, long completionPtr) {
        Nav n = n();
        double[] points = ShadowReferencedGeoTrack.points(trackPtr);
        if (Geo.count(points) < 2) {
            if (completionPtr != 0) Core.callback(completionPtr, HWError.init(HWGeo.ErrorDomain, 1, "The track has no points"), false);
            return;
        }
        n.stopTrack(HWGeoNavigator.HWGeoNavigatorStateOnFreeRide);
        if (!n.started) startNavigation();
        n.track = trackPtr;
        n.points = points;
        n.length = Geo.length(points);
        n.traveled = 0;
        n.data = dictionaryPtr;
        n.completion = completionPtr;
        for (ShadowHWGeoNavigatorModule.Module m : n.active()) m.trackStarted();
        n.setState(HWGeoNavigator.HWGeoNavigatorStateOnSourceTrack);
        if (n.fix != null) n.moved(n.fix);
    }

    @Implementation protected void updateAdditionalData(long dictionaryPtr) { n().data = dictionaryPtr; }
    @Implementation public void pauseNavigation(boolean isPaused) { n().paused = isPaused; }
}
