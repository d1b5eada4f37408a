/*
 * Wraps a Play Services ConnectionResult object and exposes its error code as a
 * PlayServicesResult. The code is read through a getErrorCode handle that load resolves once and
 * that all instances share.
 */
package com.briroto.android.hal.gms.client;

import com.briroto.android.hal.gms.common.PlayServicesResult;

import java.lang.reflect.Method;

public class ConnectionResultWrapper extends PlayServicesResult
{
    public static Class<?> connectionResultClass = null;

    // objects and methods
    private static Method getErrorCodeMethod = null;

    // instance
    private Object connectionResult = null;

    public ConnectionResultWrapper(Object result)
    {
        connectionResult = result;
    }

    public static boolean isAvailable()
    {
        return ( connectionResultClass != null );
    }

    /**
     * If load found the class but not getErrorCode, isAvailable is still true and this returns 8,
     * as it also does for a null wrapped result.
     */
    @Override
    public int getCode()
    {
        int code;
        try
        {
            code = (Integer)getErrorCodeMethod.invoke(connectionResult, (Object[])null);
        }
        catch (Throwable t)
        {
            code = 8;
        }
        return code;
    }

    public static boolean load()
    {
        try
        {
            connectionResultClass = Class.forName("com.google.android.gms.common.ConnectionResult");
            getErrorCodeMethod  = connectionResultClass.getMethod("getErrorCode", (Class[])null);
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }
}
