// Stand-in for the native core library: answers objc.HWGo.Geo.jni.GeoAddressSearch's natives under Robolectric:
// the query's text, center (a copy) and live flag.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Geo.jni.GeoAddressSearch;

@Implements(GeoAddressSearch.class)
public class ShadowGeoAddressSearch extends ShadowJNIObject {
    static final class State { String text; double[] location; boolean live; }

    /** A copy of the location handle's data, or null. */
    static double[] copy(long ptr) {
        double[] d = Core.get(ptr);
        return d == null ? null : d.clone();
    }

    static long location(double[] data) { return data == null ? 0 : ShadowHWLocation.make(data.clone()); }

    @Implementation protected static long init() { return Core.put(new State()); }

    private State s() { return state(); }

    @Implementation public String getSearchText() { return s().text; }
    @Implementation public void setSearchText(String aSearchString) { s().text = aSearchString; }
    @Implementation protected long getLocationPtr() { return location(s().location); }
    @Implementation protected void setLocationPtr(long aPtr) { s().location = copy(aPtr); }
    @Implementation public boolean isLiveSearch() { return s().live; }
    @Implementation public void setIsLiveSearch(boolean aValue) { s().live = aValue; }
}
