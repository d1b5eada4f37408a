/*
 * Native route-search request for GeoHelper.findRoutesForSearch. Start and finish can be set as
 * Address objects or as locations, and a list of transit locations can be appended to or cleared.
 * Address accessors pass native pointers straight through. Location accessors convert through a
 * temporary HWLocation that is marked after each use.
 */
package objc.HWGo.Geo.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import objc.HWGeoCore.jni.HWLocation;
import objc.HWGo.Models.jni.Address;
import objc.jnisupport.jni.JNIObject;

public class GeoRouteSearch extends JNIObject {

    private native static long init();

    public GeoRouteSearch() {
        super(init());
    }

    protected GeoRouteSearch(long aHandle) {
        super(aHandle);
    }

    private native long getStartAddressPtr();

    public Address getStartAddress() {
        // Unlike the location getters, the Address wrapper is returned to the caller and is not
        // marked.
        return JNIObject.getRegisteredObject(getStartAddressPtr(), Address.class);
    }

    private native void setStartAddressPtr(long aHandle);

    public void setStartAddress(Address aStartAddress) {
        // A null address is sent to the native side as pointer 0.
        setStartAddressPtr(aStartAddress != null ? aStartAddress.getNativePtr() : 0);
    }

    private native long getFinishAddressPtr();

    public Address getFinishAddress() {
        return JNIObject.getRegisteredObject(getFinishAddressPtr(), Address.class);
    }

    private native void setFinishAddressPtr(long aHandle);

    public void setFinishAddress(Address aFinishAddress) {
        setFinishAddressPtr(aFinishAddress != null ? aFinishAddress.getNativePtr() : 0);
    }

    private native long getStartLocationPtr();

    public Location getStartLocation() {
        HWLocation l = JNIObject.getRegisteredObject(getStartLocationPtr(), HWLocation.class);
        // Converted before marking, so the returned Location does not depend on the wrapper.
        Location result = HWLocation.toLocation(l);
        JNIObject.markAsFree(l);
        return result;
    }

    private native void setStartLocationPtr(long aPtr);

    public void setStartLocation(Location aLocation) {
        HWLocation l = HWLocation.fromLocation(aLocation);
        // A null location gives a null wrapper, passed through getSafeNativePtr.
        setStartLocationPtr(getSafeNativePtr(l));
        markAsFree(l);
    }

    private native long[] getTransiteLocationsPtr();

    public List<Location> getTransitLocations() {
        // Each wrapper is converted and then marked in turn, and the output keeps the order of the
        // pointer array.
        List<HWLocation> l = JNIObject.getRegisteredObjects(getTransiteLocationsPtr(), HWLocation.class);
        List<Location> result = new ArrayList<>();
        for(HWLocation i : l) {
            result.add(HWLocation.toLocation(i));
            JNIObject.markAsFree(i);
        }
        return result;
    }

    private native void addTransitLocationPtr(long aPtr);
    /**
     * Each call adds one transit point; clearTransitLocations removes them all.
     */
    public void addTransitLocation(Location aLocation) {
        HWLocation l = HWLocation.fromLocation(aLocation);
        addTransitLocationPtr(getSafeNativePtr(l));
        markAsFree(l);
    }

    public native void clearTransitLocations();

    private native long getFinishLocationPtr();

    public Location getFinishLocation() {
        HWLocation l = JNIObject.getRegisteredObject(getFinishLocationPtr(), HWLocation.class);
        Location result = HWLocation.toLocation(l);
        JNIObject.markAsFree(l);
        return result;
    }

    private native void setFinishLocationPtr(long aPtr);
    /**
     * Same pattern as setStartLocation: a temporary wrapper that is marked after the native setter
     * returns.
     */
    public void setFinishLocation(Location aLocation) {
        HWLocation l = HWLocation.fromLocation(aLocation);
        setFinishLocationPtr(getSafeNativePtr(l));
        markAsFree(l);
    }
}
