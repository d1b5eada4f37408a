// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIMapTrackFilter's natives under
// Robolectric: the filtered track is the part of the full track inside the map's display region (the
// region grown by half on each side), with points closer than a 200th of the region's width dropped.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.UIModels.jni.UIMapTrackFilter;

@Implements(UIMapTrackFilter.class)
public class ShadowUIMapTrackFilter extends ShadowJNIObject {
    static final class State {
        long full, filtered;
        double[] region;
    }

    @Implementation protected static long init() { return Core.put(new State()); }

    private State s() { return state(); }

    @Implementation protected long getFullTrackPtr() { return s().full; }
    @Implementation protected long getFilteredTrackPtr() { return s().filtered; }

    @Implementation
    protected void installFullTrack(long fullTrackPtr) {
        s().full = fullTrackPtr;
        s().filtered = 0;
        s().region = null;
    }

    /** Whether the region has moved or zoomed by more than a quarter since the last update. */
    @Implementation
    protected boolean isNeedUpdateDataForMapDisplayRegion(double centerLat, double centerLng, double latDelta, double lngDelta, double latDistance, double lngDistance) {
        double[] r = s().region;
        return r == null || Math.abs(centerLat - r[0]) > latDelta / 4 || Math.abs(centerLng - r[1]) > lngDelta / 4
                || Math.abs(latDelta - r[2]) > r[2] / 4 || Math.abs(lngDelta - r[3]) > r[3] / 4;
    }

    @Implementation
    protected void asyncUpdateForMapDisplayRegion(double centerLat, double centerLng, double latDelta, double lngDelta, double latDistance, double lngDistance, long callbackPtr) {
        s().region = new double[]{centerLat, centerLng, latDelta, lngDelta};
        double[] points = ShadowReferencedGeoTrack.points(s().full);
        double step = Math.max(latDistance, lngDistance) / 200;
        List<Integer> kept = new ArrayList<>();
        for (int i = 0; i < Geo.count(points); i++) {
            boolean inside = Math.abs(points[i * 5] - centerLat) <= latDelta && Math.abs(points[i * 5 + 1] - centerLng) <= lngDelta;
            int last = kept.isEmpty() ? -1 : kept.get(kept.size() - 1);
            if (inside && (last < 0 || Geo.distance(points[last * 5], points[last * 5 + 1], points[i * 5], points[i * 5 + 1]) >= step)) kept.add(i);
        }
        double[] out = new double[kept.size() * 5];
        for (int k = 0; k < kept.size(); k++) System.arraycopy(points, kept.get(k) * 5, out, k * 5, 5);
        s().filtered = ShadowReferencedGeoTrack.make(out);
        Core.callback(callbackPtr);
    }
}
