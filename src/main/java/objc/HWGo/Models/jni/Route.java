/*
 * Wraps a native route and adapts its geometry to Android types. The track comes back as a flat
 * double array. Single locations, addresses, tiles, the server route and the original stops come
 * back as native pointers that are turned into registered Java wrappers. Where an Android Location
 * is returned, the HWLocation wrapper is converted and then passed to markAsFree; methods that
 * return wrappers leave them to the caller. Distance and time are read from the inherited property
 * bag.
 */
package objc.HWGo.Models.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWGo.Offline.jni.HWGeoRegion;
import objc.HWGo.Offline.jni.HWServerGeoRoute;
import objc.jnisupport.jni.JNIObject;

public class Route extends CloudRoute implements HWGeoTrack {

    protected Route(long ptr) {
        super(ptr);
    }

    public Route() {
        super(init());
    }

    protected native static long init();

    @Override
    public Location getLocation() {
        HWLocation loc = JNIObject.getRegisteredObject(getLocationPtr(), HWLocation.class);
        Location ret = HWLocation.toLocation(loc);
        markAsFree(loc);
        return ret;
    }

    @Override
    public List<Location> getLocations() {
        List<Location> ret = new ArrayList<>();
        // One timestamp, taken before the loop, is shared by every point, so all returned
        // locations carry the same time rather than a per-point time.
        long t = new Date().getTime();
        double[] data = getLocationsData();
        // The array holds five doubles per point: latitude, longitude, altitude, bearing and
        // speed. Integer division drops any incomplete tail; for example, 12 values give 2 points
        // and the last 2 values are ignored.
        int count = data.length / 5;
        for (int i = 0;i < count;i ++) {
            double lat = data[i * 5];
            double lng = data[i * 5 + 1];
            double alt = data[i * 5 + 2];
            double bearing =data[i * 5 + 3];
            double speed = data[i * 5 + 4];
            Location location = new Location("JNI");
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAltitude(alt);
            // Bearing and speed are narrowed to float because Location stores them as floats.
            location.setBearing((float)bearing);
            location.setSpeed((float)speed);
            // Accuracy is fixed at 10 metres for every point, whatever the source data.
            location.setAccuracy(10);
            location.setTime(t);
            ret.add(location);
        }

        return ret;
    }

    private native double[] getLocationsData();

    public List<Address> getAddresses() {
        return JNIObject.getRegisteredObjects(getAddressesPtr(), Address.class);
    }

    public double getDistance()
    {
        return getProperties().getDoubleForType(RoutePropTypeDistance);
    }

    /**
     * Reads the time from the property bag.
     */
    public java.util.Date getTime()
    {
        return getProperties().getDate(RoutePropTypeTime);
    }

    public List<HWGeoRegion> getTiles()
    {
        return JNIObject.getRegisteredObjects(getTilesPtrs(), HWGeoRegion.class);
    }

    public HWServerGeoRoute getGeoRoute()
    {
        return JNIObject.getRegisteredObject(getGeoRoutePtr(), HWServerGeoRoute.class);
    }

    public Location getOriginalFinishLocation() {
        HWLocation loc = JNIObject.getRegisteredObject(getOriginalFinishLocationPtr(), HWLocation.class);
        Location ret = HWLocation.toLocation(loc);
        markAsFree(loc);
        return ret;
    }


    public List<HWLocation> getOriginalTransiteLocations() {
        // Unlike the method below, this method does not pass these wrappers to markAsFree.
        return JNIObject.getRegisteredObjects(getOriginalTransiteLocationsPtr(), HWLocation.class);
    }

    public List<Location> getOriginalTransiteLocationsAsLocations() {
        List<HWLocation> locs = JNIObject.getRegisteredObjects(getOriginalTransiteLocationsPtr(), HWLocation.class);
        List<Location> ret = new ArrayList<>();

        for (HWLocation loc: locs) {
            ret.add(HWLocation.toLocation(loc));
            markAsFree(loc);
        }

        return ret;
    }

    public native void updateCoordiantes();

    public native String getType();

    private native long getLocationPtr();

    private native long[] getTilesPtrs();

    private native long[] getLocationsPtr();

    private native long[] getAddressesPtr();

    private native long getGeoRoutePtr();

    private native long getOriginalFinishLocationPtr();

    private native long[] getOriginalTransiteLocationsPtr();

}
