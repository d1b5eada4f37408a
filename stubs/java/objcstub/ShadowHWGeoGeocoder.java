// Stand-in for the native core library: answers objc.HWGeocoding.jni.HWGeoGeocoder's natives under Robolectric.
// A text query finds the places that match it (Places), a query shorter than 3 characters or without a match
// is an error; a location query gives the nearest held place or the point itself.
package objcstub;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWGeocoding.jni.HWGeoGeocoder;

@Implements(HWGeoGeocoder.class)
public class ShadowHWGeoGeocoder extends ShadowJNIObject {
    static final String DOMAIN = "HWGeoGeocoder";

    @Implementation protected static void configure() { Core.configure(HWGeoGeocoder.class); }
    @Implementation protected static long init(long aServiceHandle, long aCorrectorHandle, long aLanguageHandle) { return Core.put(aServiceHandle); }

    /** The places of a text query, or an HWError handle. */
    static Object search(String text, double[] from) {
        if (text == null || text.trim().length() < 3)
            return HWError.init(DOMAIN, HWGeoGeocoder.ErrorLittleAddressSearchText, "The search text is too short");
        List<Long> found = Places.find(text, from);
        if (found.isEmpty()) return HWError.init(DOMAIN, HWGeoGeocoder.ErrorNotFoundAddress, "No address found for " + text);
        return found;
    }

    @Implementation
    protected void searchLocation(long aLocationHandle, long aCompletionHandle) {
        double[] at = Core.get(aLocationHandle);
        if (at == null) Core.callback(aCompletionHandle, new long[0], HWError.init(DOMAIN, HWGeoGeocoder.ErrorEmptyLocation, "No location"));
        else Core.callback(aCompletionHandle, new long[]{Places.reverse(at[0], at[1])}, 0L);
    }

    @Implementation
    protected void searchText(String aSearchText, long aLocationHandle, long aCompletionHandle) {
        Object found = search(aSearchText, Core.get(aLocationHandle));
        if (found instanceof Long) Core.callback(aCompletionHandle, new long[0], found);
        else Core.callback(aCompletionHandle, Core.handles((List<Long>) found), 0L);
    }
}
