// Stand-in for the native core library: answers objc.HWGo.Geo.jni.GeoPOISearch's natives under Robolectric:
// the query's center (a copy) and place type.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Geo.jni.GeoPOISearch;

@Implements(GeoPOISearch.class)
public class ShadowGeoPOISearch extends ShadowJNIObject {
    static final class State { String type; double[] location; }

    @Implementation protected static long init() { return Core.put(new State()); }

    private State s() { return state(); }

    @Implementation protected long getLocationPtr() { return ShadowGeoAddressSearch.location(s().location); }
    @Implementation protected void setLocationPtr(long aPtr) { s().location = ShadowGeoAddressSearch.copy(aPtr); }
    @Implementation public String getPOIType() { return s().type; }
    @Implementation public void setPOIType(String aValue) { s().type = aValue; }
}
