package com.briroto.android.hal.services.location;

import java.lang.reflect.Method;

/**
 * Wraps com.google.android.gms.location.LocationRequest, reached through reflection.
 */
public class LocationRequest
{
    /**
     * Stays null until load() finds the Play Services class.
     */
    public static Class<?> requestClass = null;
    private static Method createMethod = null;
    private static Method setIntervalMethod = null;
    private static Method setPriorityMethod = null;

    private Object request;

    private LocationRequest(Object request)
    {
        this.request = request;
    }

    /**
     * Returns a request wrapping null when Play Services is missing; the clients then fail quietly.
     */
    public static LocationRequest create()
    {
        Object request;
        try
        {
            request = createMethod.invoke(null, (Object[])null);
        }
        catch (Throwable t)
        {
            request = null;
        }
        return new LocationRequest(request);
    }

    public Object getRequest()
    {
        return request;
    }

    public void setInterval(long millis)
    {
        try
        {
            setIntervalMethod.invoke(request, millis);
        }
        catch (Throwable t)
        {
        }
    }

    public void setPriority(int priority)
    {
        try
        {
            setPriorityMethod.invoke(request, priority);
        }
        catch (Throwable t)
        {
        }
    }

    public static boolean load()
    {
        try
        {
            requestClass = Class.forName("com.google.android.gms.location.LocationRequest");
            createMethod = requestClass.getMethod("create", (Class[])null);
            setIntervalMethod = requestClass.getMethod("setInterval", Long.TYPE);
            setPriorityMethod = requestClass.getMethod("setPriority", Integer.TYPE);
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }
}
