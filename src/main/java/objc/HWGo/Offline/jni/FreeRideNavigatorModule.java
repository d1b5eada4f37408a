/*
 * Navigator module that exposes drive, transit and finish locations, a detailed track and a street
 * name from a native free-ride module. Each location getter wraps the native pointer, converts it
 * to an Android Location and then releases the wrapper, so callers receive plain Location objects.
 * The track getter keeps its wrapper instead. The state constants and observing keys have no Java
 * initializers and are not assigned in this class.
 */
package objc.HWGo.Offline.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWGeoCore.jni.ReferencedGeoTrack;
import objc.HWNavigation.jni.HWGeoNavigatorModule;
import objc.jnisupport.jni.JNIObject;

public class FreeRideNavigatorModule extends HWGeoNavigatorModule
{
    public static final String ModuleKey = "FreeRideNavigatorModule";

    protected FreeRideNavigatorModule(long ptr)
    {
        super(ptr);
    }

    public FreeRideNavigatorModule()
    {
        super(init());
    }

    static
    {
        // Runs once, when the class loads, before any constructor.
        configure();
    }

    /* Properties */

    public native int getState();

    public Location getDriveLocation()
    {
        // ret is computed before markAsFree, so the conversion reads the wrapper before it is
        // released.
        HWLocation loc = JNIObject.getRegisteredObject(getDriveLocationPtr(), HWLocation.class);
        Location ret = HWLocation.toLocation(loc);
        JNIObject.markAsFree(loc);
        return ret;
    }

    public HWGeoTrack getDetailedTrack()
    {
        // The pointer is wrapped as a ReferencedGeoTrack and returned through its HWGeoTrack type.
        // Unlike the location getters, nothing is released here.
        return (HWGeoTrack)JNIObject.getRegisteredObject(getDetalisedTrackPtr(), ReferencedGeoTrack.class);
    }


    public List<Location> getTransitLocations()
    {
        // Each wrapper is converted and then released inside the loop. The returned list keeps the
        // order of the native array and holds no wrappers, and an empty array yields an empty
        // list.
        List<HWLocation> list = JNIObject.getRegisteredObjects(getTransiteLocationsPtr(), HWLocation.class);
        List<Location> r = new ArrayList<Location>();

        for(HWLocation objcLocation : list)
        {
            r.add(HWLocation.toLocation(objcLocation));
            JNIObject.markAsFree(objcLocation);
        }

        return r;
    }

    public Location getFinishLocation()
    {
        HWLocation loc = JNIObject.getRegisteredObject(getFinishLocationPtr(), HWLocation.class);
        Location ret = HWLocation.toLocation(loc);
        JNIObject.markAsFree(loc);
        return ret;

    }

    public native int getLocationIndex();


    public native String getStreetName();

    /* Constants */

    public static int FreeRideNavigatorModuleStateOutOfTrack;
    public static int FreeRideNavigatorModuleStateOnTrack;
    public static int FreeRideNavigatorModuleStateOnFreeDrive;

    /* Setters */

    public native void setStreetName(String name);

    /* Native constructors */

    private native long getDriveLocationPtr();

    private native long[] getTransiteLocationsPtr();

    private native long getFinishLocationPtr();

    private native long getDetalisedTrackPtr();

    private static native long init();

    /* Configure */

    private native static void configure();

    /* Observable keys */

    public static String ObservingKeyState;
    public static String ObservingKeyDriveLocation;
    public static String ObservingKeyDetalisedLocations;
    public static String ObservingKeyStreetName;
}
