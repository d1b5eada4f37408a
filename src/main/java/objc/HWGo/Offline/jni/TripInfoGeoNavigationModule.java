/*
 * A navigator module that tracks trip statistics: distances, speeds, progress and several times.
 * It can resume from a saved HWDictionary passed to the constructor, and getDataForSaving returns
 * a dictionary of that same type. Each Date getter works the same way: it fetches a native
 * date-time pointer, wraps it, converts it to java.util.Date, then marks the wrapper free, so only
 * the Date reaches the caller.
 */
package objc.HWGo.Offline.jni;

import java.util.Date;

import objc.HWCore.jni.HWDateTime;
import objc.HWCore.jni.HWDictionary;
import objc.HWNavigation.jni.HWGeoNavigatorModule;
import objc.jnisupport.jni.JNIObject;

public class TripInfoGeoNavigationModule extends HWGeoNavigatorModule
{
    public static final String ModuleKey = "TripInfoGeoNavigationModuleKey";

    /**
     * Keys for observing each statistic; they are non-final and are set nowhere in this class.
     */
    public static String ObservingKeyDistanceToFinish;
    public static String ObservingKeyTraveledDistance;
    public static String ObservingKeyToFinishTime;
    public static String ObservingKeyTraveledTime;
    public static String ObservingKeyETA;
    public static String ObservingKeyMaxSpeed;
    public static String ObservingKeyAvgSpeed;

    static { configure(); }

    private static native long init(long savedData);
    private native long getStartTraveledDateTimePtr();
    private native long getTravaledTimePtr();
    private native long getToFinishTimePtr();
    private native long getETAPtr();
    private native long getDataForSavingPtr();
    private static native void configure();

    public TripInfoGeoNavigationModule( HWDictionary data )
    {
        // A null dictionary is sent to native init as pointer 0 rather than dereferenced, so a new
        // trip needs no saved data.
        super( init( data == null ? 0L : data.getNativePtr() ) );
    }

    protected TripInfoGeoNavigationModule( long ptr )
    {
        super( ptr );
    }

    public native double getAvgSpeed();
    public native double getMaxSpeed();

    public native double getTraveledDistance();
    public native double getDistanceProgress();
    public native double getDistanceToFinish();

    public native double getTimeProgress();

    public Date getStartTraveledTime()
    {
        HWDateTime hwtime   = JNIObject.getRegisteredObject( getStartTraveledDateTimePtr(), HWDateTime.class );
        Date time           = HWDateTime.toDate( hwtime );
        // Freed only after toDate has produced the Date, because the wrapper is not used again.
        JNIObject.markAsFree( hwtime );
        return time;
    }

    public Date getTraveledTime()
    {
        HWDateTime hwtime   = JNIObject.getRegisteredObject( getTravaledTimePtr(), HWDateTime.class );
        Date time           = HWDateTime.toDate( hwtime );
        JNIObject.markAsFree( hwtime );
        return time;
    }

    public Date getTimeToFinish()
    {
        HWDateTime hwtime   = JNIObject.getRegisteredObject( getToFinishTimePtr(), HWDateTime.class );
        Date time           = HWDateTime.toDate( hwtime );
        JNIObject.markAsFree( hwtime );
        return time;
    }

    public Date getEta()
    {
        HWDateTime hwtime   = JNIObject.getRegisteredObject( getETAPtr(), HWDateTime.class );
        Date time           = HWDateTime.toDate( hwtime );
        JNIObject.markAsFree( hwtime );
        return time;
    }

    /**
     * Unlike the Date getters, this one returns the wrapper without marking it free, so the caller
     * keeps it.
     */
    public HWDictionary getDataForSaving()
    {
        return JNIObject.getRegisteredObject( getDataForSavingPtr(), HWDictionary.class );
    }
}
