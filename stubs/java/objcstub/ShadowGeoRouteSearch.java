// Stand-in for the native core library: answers objc.HWGo.Geo.jni.GeoRouteSearch's natives under Robolectric:
// the route query's start and finish (addresses and locations, copied) and its transit locations.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Geo.jni.GeoRouteSearch;

@Implements(GeoRouteSearch.class)
public class ShadowGeoRouteSearch extends ShadowJNIObject {
    static final class State {
        long startAddress, finishAddress;
        double[] start, finish;
        final List<double[]> transit = new ArrayList<>();

        /** {lat, lon} of the start: its location, else its address's. */
        double[] from() { return start != null ? start : startAddress != 0 ? Places.at(startAddress) : null; }
        double[] to() { return finish != null ? finish : finishAddress != 0 ? Places.at(finishAddress) : null; }
    }

    @Implementation protected static long init() { return Core.put(new State()); }

    private State s() { return state(); }

    @Implementation protected long getStartAddressPtr() { return s().startAddress; }
    @Implementation protected void setStartAddressPtr(long aHandle) { s().startAddress = aHandle; }
    @Implementation protected long getFinishAddressPtr() { return s().finishAddress; }
    @Implementation protected void setFinishAddressPtr(long aHandle) { s().finishAddress = aHandle; }
    @Implementation protected long getStartLocationPtr() { return ShadowGeoAddressSearch.location(s().start); }
    @Implementation protected void setStartLocationPtr(long aPtr) { s().start = ShadowGeoAddressSearch.copy(aPtr); }

    @Implementation
    protected long[] getTransiteLocationsPtr() { return s().transit.stream().mapToLong(ShadowGeoAddressSearch::location).toArray(); }

    @Implementation
    protected void addTransitLocationPtr(long aPtr) {
        double[] d = ShadowGeoAddressSearch.copy(aPtr);
        if (d != null) s().transit.add(d);
    }

    @Implementation public void clearTransitLocations() { s().transit.clear(); }
    @Implementation protected long getFinishLocationPtr() { return ShadowGeoAddressSearch.location(s().finish); }
    @Implementation protected void setFinishLocationPtr(long aPtr) { s().finish = ShadowGeoAddressSearch.copy(aPtr); }
}
