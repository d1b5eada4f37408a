package com.briroto.android.hal.services.location;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Wraps a com.google.android.gms.location.Geofence, reached through reflection.
 */
public class LocationItem
{
    private static Method getRequestIdMethod = null;

    private static Constructor<?> builderConstructor = null;
    private static Method setCircularRegionMethod = null;
    private static Method setRequestIdMethod = null;
    private static Method setExpirationDurationMethod = null;
    private static Method setTransitionTypesMethod = null;
    private static Method buildMethod = null;

    private Object geofence;

    public LocationItem(Object geofence)
    {
        this.geofence = geofence;
    }

    public Object getGeofence()
    {
        return geofence;
    }

    /**
     * Returns null when the geofence cannot be read.
     */
    public String getRequestId()
    {
        try
        {
            return (String)getRequestIdMethod.invoke(geofence, (Object[])null);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * The region id that GeofenceProvider puts after the first comma of the request id.
     */
    public String getRegionId()
    {
        String requestId = getRequestId();
        return (null == requestId) ? null : requestId.substring(requestId.indexOf(',') + 1);
    }

    public static boolean load()
    {
        try
        {
            Class<?> geofenceClass = Class.forName("com.google.android.gms.location.Geofence");
            getRequestIdMethod = geofenceClass.getMethod("getRequestId", (Class[])null);

            Class<?> builderClass = Class.forName("com.google.android.gms.location.Geofence$Builder");
            builderConstructor = builderClass.getConstructor((Class[])null);
            setCircularRegionMethod = builderClass.getMethod("setCircularRegion", Double.TYPE, Double.TYPE, Float.TYPE);
            setRequestIdMethod = builderClass.getMethod("setRequestId", String.class);
            setExpirationDurationMethod = builderClass.getMethod("setExpirationDuration", Long.TYPE);
            setTransitionTypesMethod = builderClass.getMethod("setTransitionTypes", Integer.TYPE);
            buildMethod = builderClass.getMethod("build", (Class[])null);
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }

    /**
     * Builds a geofence through Geofence.Builder; each setter does nothing when Play Services is missing.
     */
    public static class Builder
    {
        private Object builder;

        public Builder()
        {
            try
            {
                builder = builderConstructor.newInstance((Object[])null);
            }
            catch (Throwable t)
            {
                builder = null;
            }
        }

        private void invoke(Method method, Object... args)
        {
            try
            {
                method.invoke(builder, args);
            }
            catch (Throwable t)
            {
            }
        }

        public void setCircularRegion(double latitude, double longitude, float radius)
        {
            invoke(setCircularRegionMethod, latitude, longitude, radius);
        }

        public void setRequestId(String requestId)
        {
            invoke(setRequestIdMethod, requestId);
        }

        public void setExpirationDuration(long millis)
        {
            invoke(setExpirationDurationMethod, millis);
        }

        public void setTransitionTypes(int types)
        {
            invoke(setTransitionTypesMethod, types);
        }

        public LocationItem build()
        {
            Object geofence;
            try
            {
                geofence = buildMethod.invoke(builder, (Object[])null);
            }
            catch (Throwable t)
            {
                geofence = null;
            }
            return new LocationItem(geofence);
        }
    }
}
