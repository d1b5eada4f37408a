// Stand-in for the native core library: answers objc.HWGeoCore.jni.ReferencedGeoTrack's natives under
// Robolectric: a track of points, 5 doubles each.
package objcstub;

import android.location.Location;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.ReferencedGeoTrack;

@Implements(ReferencedGeoTrack.class)
public class ShadowReferencedGeoTrack extends ShadowJNIObject {
    static final class Track {
        final double[] points;
        Track(double[] points) { this.points = points; }
    }

    static long make(double[] points) { return Core.put(new Track(points.clone())); }

    /** The points of any track handle: a track, a route, or a Java track that native code reads through its peer. */
    static double[] points(long ptr) {
        Object s = Core.get(ptr);
        if (s instanceof Track) return ((Track) s).points.clone();
        if (s instanceof ShadowCloudBaseObject.State) return ((ShadowCloudBaseObject.State) s).points.clone();
        if (s instanceof ShadowHWGeoRoute.GeoRoute) return ((ShadowHWGeoRoute.GeoRoute) s).points.clone();
        Object peer = Core.peer(ptr);
        if (!(peer instanceof HWGeoTrack)) return new double[0];
        List<Location> locations = ((HWGeoTrack) peer).getLocations();
        double[] out = new double[locations.size() * 5];
        for (int i = 0; i < locations.size(); i++) {
            Location l = locations.get(i);
            out[i * 5] = l.getLatitude();
            out[i * 5 + 1] = l.getLongitude();
            out[i * 5 + 2] = l.getAltitude();
            out[i * 5 + 3] = l.getBearing();
            out[i * 5 + 4] = l.getSpeed();
        }
        return out;
    }

    /** A new location handle for each point. */
    static long[] locations(double[] points) {
        long[] out = new long[Geo.count(points)];
        for (int i = 0; i < out.length; i++) out[i] = ShadowHWLocation.make(Geo.location(points, i));
        return out;
    }

    private double[] p() { return this.<Track>state().points; }

    @Implementation protected double[] getLocationsData() { return p().clone(); }
    @Implementation protected long[] getLocationsPtr() { return locations(p()); }
    @Implementation protected long getLocationPtr() { return Geo.count(p()) == 0 ? 0 : ShadowHWLocation.make(Geo.location(p(), 0)); }
}
