/*
 * Detects Google Play Services through reflection and picks one of two wrapper families for
 * activity recognition, geofencing and location updates. init must run first. It resolves
 * GooglePlayServicesUtil, triggers the load methods of the location, Instance ID and GCM helpers,
 * sets useCompatImpl or else useAltImpl, and reads the library version code. The checks and
 * factories below then branch on those two flags, returning false or null when neither is set.
 */
package com.briroto.android.hal.gms.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.briroto.android.hal.location.ActivityRecognitionClientWrapper;
import com.briroto.android.hal.location.LocationClientWrapper;
import com.briroto.android.hal.activity.PlayServicesProxies;
import com.briroto.android.hal.services.location.ActivityUpdater;
import com.briroto.android.hal.services.location.GeofenceClient;
import com.briroto.android.hal.services.location.LocationItem;
import com.briroto.android.hal.services.location.LocationRequest;
import com.briroto.android.hal.gms.location.ActivityRecognitionClient;
import com.briroto.android.hal.gms.location.FusedLocationClient;
import com.briroto.android.hal.gms.client.ApiConnectionSetup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection-based access to com.google.android.gms.common.GooglePlayServicesUtil
 */
@SuppressWarnings("unused")
public class PlayServicesHelper
{
    private static Class<?> utilClass       = null; // "com.google.android.gms.common.GooglePlayServicesUtil"
    private static Method isAvailableMethod = null;
    /**
     * Stays 0 until init reads the constant, which makes isVersionAtLeast false for any positive
     * version.
     */
    public static int versionCode           = 0;    // loaded from GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE

    private static boolean useCompatImpl    = false;
    private static boolean useAltImpl       = false;

    public static boolean isAvailable( Context context )
    {
        int err = checkAvailability( context );
        // checkAvailability returns 1 on its own failures, so only a 0 returned by the library
        // counts as available.
        return err == 0; // success
    }

    public static boolean isAvailableCompat( Context ctx )
    {
        boolean result = false;
        if( useCompatImpl )
        {
            result = ActivityRecognitionClient.isAvailable(ctx);
        }
        else if( useAltImpl )
        {
            result = ActivityRecognitionClientWrapper.isAvailable( ctx );
        }
        return result;
    }

    /**
     * Reports geofencing support from whichever wrapper family init selected.
     */
    public static boolean isUserRecoverable( Context ctx )
    {
        boolean result = false;
        // Compat is checked before the alternate family throughout, the same order init uses.
        if( useCompatImpl )
        {
            result = FusedLocationClient.isGeofencingAvailable( ctx );
        }
        else if( useAltImpl )
        {
            result = LocationClientWrapper.supportsGeofences( ctx );
        }
        return result;
    }

    /**
     * Reports location-update support from the selected wrapper family.
     */
    public static boolean isUserResolvable( Context ctx )
    {
        boolean result = false;
        if( useCompatImpl )
        {
            result = FusedLocationClient.isLocationUpdatesAvailable( ctx );
        }
        else if( useAltImpl )
        {
            result = LocationClientWrapper.supportsLocationUpdates( ctx );
        }
        return result;
    }

    public static boolean isVersionAtLeast( Context ctx, int version )
    {
        boolean res = false;
        try
        {
            PackageInfo inf = ctx.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // Both the installed package and the bundled library must reach the version. For
            // example, installed 9000000, library 8400000 and requested 8500000 gives false.
            res = ( inf != null && inf.versionCode >= version && PlayServicesHelper.versionCode >= version );
        }
        catch( Throwable ignore ) {}
        return res;
    }

    public static int checkAvailability( Context ctx )
    {
        try
        {
            if( utilClass != null )
            {
                // Unboxes the result of isGooglePlayServicesAvailable. A failed invoke falls
                // through to the return of 1.
                return (Integer)isAvailableMethod.invoke( null, ctx );
            }
        }
        catch( Throwable ignore ) {}

        return 1; // failed
    }

    public static boolean init()
    {
        try
        {
            // A second call returns true here without re-checking the wrapper flags.
            if( utilClass != null )
            {
                // already loaded
                return true;
            }

            // find class by fully qualified path
            utilClass = Class.forName( "com.google.android.gms.common.GooglePlayServicesUtil" );

            // resolve essential methods
            isAvailableMethod = utilClass.getMethod( "isGooglePlayServicesAvailable", Context.class );

            // check for update APIs only if the class is available
            if( utilClass != null )
            {
                // create com.google.android.gms reflection utilities
                // call explicit load methods to force initialization
                LocationRequest.load();
                LocationItem.load();

                // create com.google.android.gms.iid and com.google.android.gms.gcm classes
                // call explicit load methods to force initialization
                InstanceIdHelper.load();
                GcmClient.load();

                // pick one of the two wrapper implementations
                useCompatImpl = ApiConnectionSetup.load();
                // At most one flag ends up true, because PlayServicesProxies is tried only when
                // ApiConnectionSetup fails to load.
                if( !useCompatImpl )
                {
                    useAltImpl = PlayServicesProxies.loadPlayServices();
                }
            }

            // read the library version code
            Field field = utilClass.getDeclaredField( "GOOGLE_PLAY_SERVICES_VERSION_CODE" );
            // Read last, so any earlier failure leaves versionCode at 0.
            versionCode = field.getInt( utilClass );
        }
        catch( Throwable ignore )
        {
        }
        // False when neither family loaded, even if GooglePlayServicesUtil itself was found.
        return useCompatImpl || useAltImpl;
    }

    public static ActivityUpdater createActivityUpdater( Context c, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener )
    {
        ActivityUpdater result = null;
        if( useCompatImpl )
        {
            // Both listeners go to the wrapper, which reports connection lifecycle events and
            // results through them.
            result = new ActivityRecognitionClient( c, lifecycleListener, resultListener );
        }
        else if( useAltImpl )
        {
            result = new ActivityRecognitionClientWrapper( c, lifecycleListener, resultListener );
        }
        return result;
    }

    public static GeofenceClient createGeofenceClient( Context c, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener )
    {
        GeofenceClient result = null;
        if( useCompatImpl )
        {
            result = new FusedLocationClient( c, lifecycleListener, resultListener );
        }
        else if( useAltImpl )
        {
            result = new LocationClientWrapper( c, lifecycleListener, resultListener );
        }
        return result;
    }

    /**
     * Wraps the intent in the event type of the chosen family. The alternate family uses its
     * ActivityEventsWrapper class here.
     */
    public static GeofenceClient.GeofencingEvent createGeofenceEvent( Context ctx, Intent intent )
    {
        GeofenceClient.GeofencingEvent result = null;
        if( useCompatImpl )
        {
            result = new FusedLocationClient.GeofencingEventWrapper( intent );
        }
        else if( useAltImpl )
        {
            result = new LocationClientWrapper.ActivityEventsWrapper( intent );
        }
        return result;
    }
}
