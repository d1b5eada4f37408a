/*
 * Wraps the InstanceID class through reflection. load resolves the class and its getInstance and
 * getToken methods once. getInstance wraps the object for a context, and getToken calls through on
 * that wrapped object. Both getInstance and getToken swallow failures and return null.
 */
package com.briroto.android.hal.gms.common;

import android.content.Context;

import java.lang.reflect.Method;

/**
 *
 * Reflection-based com.google.android.gms.iid.InstanceID (InstanceIdHelper)
 *
 */
@SuppressWarnings("unused")
public class InstanceIdHelper
{
    private static Method getInstanceMethod         = null;
    private static Method getTokenMethod            = null;
    private static Class<?> instanceIdClass         = null;

    private Object instance                         = null;

    protected InstanceIdHelper( Object obj )
    {
        instance = obj;
    }

    // Static interface to InstanceID class
    public static InstanceIdHelper getInstance( Context ctx )
    {
        InstanceIdHelper res = null;
        try
        {
            // Returns null if load has not succeeded, because invoking the null method throws
            // inside the try.
            res = new InstanceIdHelper( getInstanceMethod.invoke(null, ctx) );
        }
        catch( Throwable ignore ) {}
        return res;
    }

    // Member interface to InstanceId instance
    public String getToken( String senderId, String scope )
    {
        String result = null;
        try
        {
            // Any exception from the underlying getToken arrives wrapped by reflection, is caught
            // here, and yields null.
            result = (String) getTokenMethod.invoke( instance, senderId, scope );
        }
        catch( Throwable ignore ) {}
        return result;
    }

    public static void load()
    {
        if( instanceIdClass == null )
        {
            try
            {
                // find the class (we need the local instance)
                instanceIdClass = Class.forName( "com.google.android.gms.iid.InstanceID" );
                getInstanceMethod = instanceIdClass.getMethod( "getInstance", Context.class );

                // resolve the getToken method
                getTokenMethod = instanceIdClass.getMethod( "getToken", String.class, String.class );
            }
            catch( Throwable ignore ) {
                // Cleared so the next load retries. The method fields may keep values set before
                // the failing step.
                instanceIdClass = null;
            }
        }
    }
}
