/*
 * Native address-search request holding search text, a center location and a live-search flag, and
 * handed whole to GeoHelper.findAddressesForSearch. Location access goes through a temporary
 * HWLocation: the getter converts the native location to Android and marks the wrapper, and the
 * setter builds one with fromLocation.
 */
package objc.HWGo.Geo.jni;

import android.location.Location;

import objc.HWGeoCore.jni.HWLocation;
import objc.jnisupport.jni.JNIObject;

public class GeoAddressSearch extends JNIObject {
    private native static long init();

    public GeoAddressSearch() {
        super(init());
    }

    protected GeoAddressSearch(long aHandle) {
        super(aHandle);
    }

    public native String getSearchText();

    public native void setSearchText(String aSearchString);

    private native long getLocationPtr();

    public Location getLocation() {
        HWLocation l = JNIObject.getRegisteredObject(getLocationPtr(), HWLocation.class);
        Location result = HWLocation.toLocation(l);
        // The wrapper is marked only after the Android Location has been built from it.
        JNIObject.markAsFree(l);
        return result;
    }

    private native void setLocationPtr(long aPtr);

    public void setLocation(Location aSearchCenter) {
        HWLocation l = HWLocation.fromLocation(aSearchCenter);
        // A null center yields a null wrapper, which getSafeNativePtr handles. The wrapper is
        // marked once the native setter returns.
        setLocationPtr(getSafeNativePtr(l));
        markAsFree(l);
    }

    public native boolean isLiveSearch();

    public native void setIsLiveSearch(boolean aValue);
}
