/*
 * Reads a natively held track as Android locations. The whole point list comes from a flat array
 * of doubles, and a single location comes through a temporary HWLocation wrapper that is converted
 * and then marked.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import objc.jnisupport.jni.JNIObject;

public class ReferencedGeoTrack extends JNIObject implements HWGeoTrack {
    protected ReferencedGeoTrack(long aHandle) {
        super(aHandle);
    }

    private native double[] getLocationsData();

    private native long[] getLocationsPtr();

    @Override
    public List<Location> getLocations() {
        List<Location> result = new ArrayList<>();
        // Every location in the result gets this one timestamp, taken once per call, along with a
        // fixed accuracy of 10 metres, because the array carries only five values per point.
        long now  = new Date().getTime();
        double[] data = getLocationsData();
        // Integer division drops any trailing partial entry: 12 doubles give 2 locations, and the
        // last 2 values are ignored.
        int count = data.length / 5;
        for(int i=0; i<count; i++) {
            // each entry: lat, lon, altitude, course, speed
            double lat = data[i*5 + 0];
            double lon = data[i*5 + 1];
            double alt = data[i*5 + 2];
            double course = data[i*5 + 3];
            double speed = data[i*5 + 4];

            Location location = new Location("JNI");
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAltitude(alt);
            location.setBearing((float)course);
            location.setSpeed((float) speed);
            location.setAccuracy(10f);
            location.setTime(now);
            result.add(location);
        }
        return result;
    }

    private native long getLocationPtr();

    @Override
    public Location getLocation() {
        HWLocation result = JNIObject.getRegisteredObject(getLocationPtr(), HWLocation.class);
        Location loc = HWLocation.toLocation(result);
        // The wrapper is needed only for the conversion, so it goes to markAsFree after the
        // Android Location has been built.
        markAsFree(result);
        return loc;
    }
}
