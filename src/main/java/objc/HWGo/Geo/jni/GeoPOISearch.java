/*
 * Native POI search request that holds a center location and a POI type string, and is handed
 * whole to GeoHelper.findPOIForSearch. The location getter wraps the native pointer in a temporary
 * HWLocation, converts it and then marks the wrapper. The setter goes the other way through
 * fromLocation.
 */
package objc.HWGo.Geo.jni;

import android.location.Location;

import objc.HWGeoCore.jni.HWLocation;
import objc.jnisupport.jni.JNIObject;

public class GeoPOISearch extends JNIObject {
    private native static long init();

    public GeoPOISearch() {
        super(init());
    }

    protected GeoPOISearch(long aHandle) {
        super(aHandle);
    }

    private native long getLocationPtr();

    public Location getLocation() {
        HWLocation l = JNIObject.getRegisteredObject(getLocationPtr(), HWLocation.class);
        Location result = HWLocation.toLocation(l);
        // The wrapper is used only for the conversion, so it is marked once the Android Location
        // exists.
        JNIObject.markAsFree(l);
        return result;
    }

    private native void setLocationPtr(long aPtr);

    public void setLocation(Location aSearchCenter) {
        HWLocation l = HWLocation.fromLocation(aSearchCenter);
        // A null center gives a null wrapper, resolved through getSafeNativePtr.
        setLocationPtr(getSafeNativePtr(l));
        markAsFree(l);
    }

    public native String getPOIType();

    public native void setPOIType(String aValue);
}
