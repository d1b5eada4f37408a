/*
 * A navigator module that reports the map-track state (free drive, on track or out of track) and
 * the tracks and locations behind it. The track getters return registry wrappers as they are. The
 * location getters convert each native HWLocation to an Android Location and mark the wrapper free
 * before returning, so callers receive only Location objects.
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

public class MapGeoNavigatorModule extends HWGeoNavigatorModule
{
    public final static  String ModuleKey = "MapGeoNavigatorModuleKey";

    /**
     * Values for getState(); they are non-final and are assigned nowhere in this class.
     */
    public static int MapGeoNavigatorModuleStateOnFreeDrive;
    public static int MapGeoNavigatorModuleStateOnTrack;
    public static int MapGeoNavigatorModuleStateOutOfTrack;

    public static String ObservingKeyOutrunningLocation;
    public static String ObservingKeyActiveMapTrack;

    static { configure(); }

    private static native long init();
    private static native void configure();

    public MapGeoNavigatorModule()
    {
        super( init() );
    }

    protected MapGeoNavigatorModule( long ptr )
    {
        super( ptr );
    }

    public native int getState();

    private native long[] getTransiteLocationsPtr();

    private native long getOldMapTrackPtr();
    public HWGeoTrack getOldMapTrack()
    {
        // Wrapped as a ReferencedGeoTrack but typed as HWGeoTrack for callers.
        return JNIObject.getRegisteredObject( getOldMapTrackPtr(), ReferencedGeoTrack.class );
    }

    private native long getActiveMapTrackPtr();
    public HWGeoTrack getActiveMapTrack()
    {
        return JNIObject.getRegisteredObject( getActiveMapTrackPtr(), ReferencedGeoTrack.class );
    }

    private native long getOutrunningLocationPtr();
    /**
     * Returns a new empty Location rather than null when the native side gives no outrunning
     * location, so callers need no null check.
     */
    public Location getOutrunningLocation()
    {
        HWLocation hwlocation = JNIObject.getRegisteredObject( getOutrunningLocationPtr(), HWLocation.class );
        if ( hwlocation != null )
        {
            Location location = HWLocation.toLocation( hwlocation );
            JNIObject.markAsFree( hwlocation );
            return location;
        } else {
            return new Location("");
        }
    }

    private native long getFinishLocationPtr();
    public Location getFinishLocation()
    {
        HWLocation hwlocation = JNIObject.getRegisteredObject( getFinishLocationPtr(), HWLocation.class );
        Location location = HWLocation.toLocation( hwlocation );
        JNIObject.markAsFree( hwlocation );
        return location;
    }

    /**
     * Keeps the native order; each wrapper is converted before it is marked free, so freeing never
     * comes before use.
     */
    public List<Location> getTransiteLocations(){
        List<HWLocation> hwlocations = JNIObject.getRegisteredObjects( getTransiteLocationsPtr(), HWLocation.class );
        List<Location> locations = new ArrayList<>();
        for (HWLocation hwlocation : hwlocations)
        {
            Location location = HWLocation.toLocation( hwlocation );
            locations.add( location);
            JNIObject.markAsFree( hwlocation );
        }
        return locations;
    }
}
