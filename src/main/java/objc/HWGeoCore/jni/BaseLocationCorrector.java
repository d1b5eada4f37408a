/*
 * Bridges Android Location objects to native correction routines. Each call wraps its inputs as
 * HWLocation objects and passes their native pointers to a native method. It then looks up the
 * registered HWLocation objects for the pointers returned and converts them back to Location.
 * Input and result wrappers are marked free before returning, so the caller receives only Location
 * objects. Subclasses supply the native object through their init().
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import objc.jnisupport.jni.JNIObject;

public abstract class BaseLocationCorrector extends JNIObject implements HWGeoLocationCorrector {

    protected BaseLocationCorrector(long nativePtr) {
        super(nativePtr);
    }

    @Override
    public Location getCorrectedLocation(Location location) {
        HWLocation hwLocation = HWLocation.fromLocation(location);
        // The native call may hand back the input object itself; the pointer check below handles
        // that case.
        HWLocation correctedLocation = JNIObject.getRegisteredObject(this.getCorrectedLocationPtr(JNIObject.getSafeNativePtr(hwLocation)), HWLocation.class);
        Location resultLocation = HWLocation.toLocation(correctedLocation);

        JNIObject.markAsFree(hwLocation);
        // Freeing only when the pointers differ keeps one native object from being marked free
        // twice.
        if (hwLocation.getNativePtr() != correctedLocation.getNativePtr())
            JNIObject.markAsFree(correctedLocation);

        return resultLocation;
    }
    @Override
    public List<Location> getCorrectedLocations(List<Location> locations) {
        // Inputs are wrapped in list order; an empty list gives empty pointer arrays and an empty
        // result.
        List<HWLocation> hwLocations = new ArrayList<>();
        for (Location source : locations)
            hwLocations.add(HWLocation.fromLocation(source));

        // convertToArray turns the wrappers into a pointer array for one native call, and the
        // returned pointer array is mapped back to registered objects.
        List<HWLocation> correctedHwLocations = JNIObject.getRegisteredObjects(this.getCorrectedLocationsPtr(JNIObject.convertToArray(hwLocations)), HWLocation.class);
        List<Location> resultLocations = new ArrayList<>();
        for (HWLocation destination : correctedHwLocations) {
            Location resultLocation = HWLocation.toLocation(destination);
            resultLocations.add(resultLocation);
            // Each result wrapper is freed once its Location is built, and the input wrappers are
            // freed only after all results are converted.
            JNIObject.markAsFree(destination);
        }
        for (HWLocation source : hwLocations)
            JNIObject.markAsFree(source);

        return resultLocations;
    }
    @Override
    public Location getRealLocation(Location location) {
        HWLocation hwLocation = HWLocation.fromLocation(location);
        // Same flow as getCorrectedLocation, but through getRealLocationPtr.
        HWLocation realLocation = JNIObject.getRegisteredObject(this.getRealLocationPtr(JNIObject.getSafeNativePtr(hwLocation)), HWLocation.class);
        Location resultLocation = HWLocation.toLocation(realLocation);

        JNIObject.markAsFree(hwLocation);
        if (realLocation.getNativePtr() != hwLocation.getNativePtr())
            JNIObject.markAsFree(realLocation);

        return resultLocation;
    }
    @Override
    public List<Location> getRealLocations(List<Location> locations) {
        List<HWLocation> hwLocations = new ArrayList<>();
        for (Location source : locations)
            hwLocations.add(HWLocation.fromLocation(source));

        // Same batch flow as getCorrectedLocations, but through getRealLocationsPtr.
        List<HWLocation> realHwLocations = JNIObject.getRegisteredObjects(this.getRealLocationsPtr(JNIObject.convertToArray(hwLocations)), HWLocation.class);
        List<Location> resultLocations = new ArrayList<>();
        for (HWLocation destination : realHwLocations) {
            Location resultLocation = HWLocation.toLocation(destination);
            resultLocations.add(resultLocation);
            JNIObject.markAsFree(destination);
        }
        for (HWLocation source : hwLocations)
            JNIObject.markAsFree(source);

        return resultLocations;
    }

    private native long getCorrectedLocationPtr(long ptr);
    private native long[] getCorrectedLocationsPtr(long[] ptrs);
    private native long getRealLocationPtr(long ptr);
    private native long[] getRealLocationsPtr(long[] ptrs);
}
