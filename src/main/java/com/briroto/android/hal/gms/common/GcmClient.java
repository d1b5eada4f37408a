/*
 * Reaches the GoogleCloudMessaging class by reflection, so the app can run without that library
 * present. load must run first to resolve the class, its getInstance method and its
 * INSTANCE_ID_SCOPE constant. Until then, getInstance and getInstanceIdScope both return null.
 */
package com.briroto.android.hal.gms.common;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reflection-based com.google.android.gms.gcm.GoogleCloudMessaging
 */
@SuppressWarnings("unused")
public class GcmClient
{
    private static Method getInstanceMethod         = null;
    private static Class<?> gcmClass                = null;
    private static String instanceIdScope           = null;

    private Object instance                         = null;

    protected GcmClient( Object obj )
    {
        instance = obj;
    }

    // Static interface to GoogleCloudMessaging class
    public static GcmClient getInstance( Context context )
    {
        GcmClient res = null;
        try
        {
            // Before a successful load, getInstanceMethod is null. The resulting exception is
            // swallowed, and null is returned.
            res = new GcmClient( getInstanceMethod.invoke(null, context) );
        }
        catch( Throwable ignore ) {}
        return res;
    }

    public static String getInstanceIdScope()
    {
        return instanceIdScope;
    }

    public static void load()
    {
        if( gcmClass == null )
        {
            try
            {
                // find the class (we need the local instance)
                gcmClass = Class.forName( "com.google.android.gms.gcm.GoogleCloudMessaging" );
                getInstanceMethod = gcmClass.getMethod( "getInstance", Context.class );

                // resolve a few fixed strings
                instanceIdScope = (String)gcmClass.getField( "INSTANCE_ID_SCOPE" ).get(null);
            }
            catch( Throwable ignore ) {
                // Reset so that a later load call tries again.
                gcmClass = null;
            }
        }
    }
}
