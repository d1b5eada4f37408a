/*
 * Implements GeofenceClient with the Play Services fused location and geofencing APIs, called
 * through reflection. load resolves the LocationServices.API key that the constructor uses to
 * build the client, and the FusedLocationApi and GeofencingApi objects whose methods take the
 * wrapped client object as their first argument. It also resolves the GeofencingEvent accessors
 * and the LocationListener interface. Location listeners reach the library as dynamic proxies,
 * geofence operations report status asynchronously through ApiClientWrapper.setResultCallback, and
 * GeofencingEventWrapper reads geofence events out of an Intent. Failures are swallowed
 * throughout, leaving null, a default or no result.
 */
package com.briroto.android.hal.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.services.location.GeofenceClient;
import com.briroto.android.hal.services.location.LocationItem;
import com.briroto.android.hal.services.location.LocationListener2;
import com.briroto.android.hal.services.location.LocationRequest;
import com.briroto.android.hal.gms.client.ApiClientWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

public class FusedLocationClient extends GeofenceClient
{
    // objects and methods
    private static Object locationApi = null;
    private static Object fusedLocationApi = null;
    private static Method requestLocationUpdatesMethod = null;
    private static Method removeLocationUpdatesMethod = null;
    private static Method getLastLocationMethod = null;

    private static Object geofencingApi = null;
    private static Method addGeofencesMethod = null;
    private static Method removeGeofencesByIdsMethod = null;
    private static Method removeGeofencesByIntentMethod = null;

    private static Class<?> geofencingEventClass = null;

    private static Method hasErrorMethod = null;
    private static Method getGeofenceTransitionMethod = null;
    private static Method getTriggeringGeofencesMethod = null;
    private static Method fromIntentMethod = null;

    /**
     * Interface that the location listener proxies implement. hashCodeMethod and equalsMethod are
     * Object's own methods, compared against the Method each proxy call receives.
     */
    private static Class<?> locationListenerClass = null;
    private static Method onLocationChangedMethod = null;
    private static Method hashCodeMethod;
    private static Method equalsMethod;

    /**
     * Package-private; null when ApiClientWrapper.create could not build the client.
     */
    ApiClientWrapper apiClient = null;


    public FusedLocationClient(Context context, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener)
    {
        // locationApi must already be set by load; otherwise a null key is passed to addApi, whose
        // failure is swallowed.
        apiClient = ApiClientWrapper.create(context, locationApi, lifecycleListener, resultListener);
    }

    public static boolean isAvailable(Context context)
    {
        return ApiClientWrapper.isAvailable();
    }

    @Override
    public void connect()
    {
        apiClient.connect();
    }

    @Override
    public void disconnect()
    {
        apiClient.disconnect();
    }

    @Override
    public void requestLocationUpdates(LocationRequest request, LocationListener2 listener)
    {
        try
        {
            // A fresh proxy is made on each call. It hashes and compares by the wrapped listener,
            // so the proxy that removeLocationUpdates makes for the same listener equals this one.
            Object proxyListener = LocationListenerHandler.createProxy(listener);
            // request.getRequest() supplies the underlying request object that matches
            // LocationRequest.requestClass in the looked-up signature.
            requestLocationUpdatesMethod.invoke(fusedLocationApi, apiClient.getClient(), request.getRequest(), proxyListener);
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void removeLocationUpdates(LocationListener2 listener)
    {
        try
        {
            Object proxyListener = LocationListenerHandler.createProxy(listener);
            removeLocationUpdatesMethod.invoke(fusedLocationApi, apiClient.getClient(), proxyListener);
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public Location getLastLocation()
    {
        Location location;
        try
        {
            // Returns null when the call fails, for example before load or without a built client,
            // and also when the library itself returns null.
            location = (Location)getLastLocationMethod.invoke(fusedLocationApi, apiClient.getClient());
        }
        catch (Throwable t)
        {
            location = null;
        }
        return location;
    }

    @Override
    public void addGeofences(List<LocationItem> geofences, PendingIntent pendingIntent, final AddGeofencesCallback callback)
    {
        try
        {
            // Each LocationItem is unwrapped to its library geofence object, and a Vector
            // satisfies the List parameter of addGeofences.
            final Vector<Object> geofenceList = new Vector<Object>(geofences.size());
            for (final LocationItem geofenceItem : geofences)
            {
                geofenceList.addElement(geofenceItem.getGeofence());
            }

            // The call returns a PendingResult whose status code later reaches callback.onResult.
            // If anything in this block throws, callback is never invoked.
            Object result = addGeofencesMethod.invoke(geofencingApi, apiClient.getClient(), geofenceList, pendingIntent);
            ApiClientWrapper.setResultCallback(result, new ApiClientWrapper.StatusCallback()
            {
                @Override
                public void onStatus(int resultCode)
                {
                    callback.onResult(resultCode);
                }
            });
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void removeGeofences(List<String> ids, final RemoveGeofencesCallback callback)
    {
        try
        {
            // Removal by id list; the status code is delivered to onRemoveByIds, and nothing is
            // delivered if the call throws.
            Object result = removeGeofencesByIdsMethod.invoke(geofencingApi, apiClient.getClient(), ids);
            ApiClientWrapper.setResultCallback(result, new ApiClientWrapper.StatusCallback()
            {
                @Override
                public void onStatus(int resultCode)
                {
                    callback.onRemoveByIds(resultCode);
                }
            });
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void removeGeofences(PendingIntent pendingIntent, final RemoveGeofencesCallback callback)
    {
        try
        {
            Object result = removeGeofencesByIntentMethod.invoke(geofencingApi, apiClient.getClient(), pendingIntent);
            ApiClientWrapper.setResultCallback(result, new ApiClientWrapper.StatusCallback()
            {
                @Override
                public void onStatus(int resultCode)
                {
                    // The same intent is passed back along with the status code.
                    callback.onRemoveByIntent(resultCode, pendingIntent);
                }
            });
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * load assigns addGeofencesMethod after every location update handle, so when it is non-null
     * those lookups succeeded too. For example, if the GeofencingApi field is missing,
     * isLocationUpdatesAvailable is true and this returns false.
     */
    public static boolean isGeofencingAvailable(Context context)
    {
        return ( ApiClientWrapper.isAvailable() && addGeofencesMethod != null );
    }

    public static boolean isLocationUpdatesAvailable(Context context)
    {
        return ( ApiClientWrapper.isAvailable() && requestLocationUpdatesMethod != null );
    }

    /**
     * Handles are assigned in order, and a failure stops at the first missing one, leaving it and
     * everything after it null. ApiClientWrapper.googleApiClientClass and
     * LocationRequest.requestClass serve as parameter types, so both must be loaded first or those
     * lookups throw.
     */
    public static boolean load()
    {
        try
        {
            locationListenerClass = Class.forName("com.google.android.gms.location.LocationListener");
            onLocationChangedMethod = locationListenerClass.getMethod("onLocationChanged", Location.class);
            hashCodeMethod = Object.class.getMethod("hashCode", (Class[])null);
            equalsMethod = Object.class.getMethod("equals", Object.class);

            Class<?> kls = Class.forName("com.google.android.gms.location.LocationServices");
            locationApi = kls.getField("API").get(null);
            fusedLocationApi = kls.getField("FusedLocationApi").get(null);
            requestLocationUpdatesMethod = fusedLocationApi.getClass().getMethod("requestLocationUpdates", ApiClientWrapper.googleApiClientClass, LocationRequest.requestClass, locationListenerClass);
            removeLocationUpdatesMethod = fusedLocationApi.getClass().getMethod("removeLocationUpdates", ApiClientWrapper.googleApiClientClass, locationListenerClass);
            getLastLocationMethod = fusedLocationApi.getClass().getMethod("getLastLocation", ApiClientWrapper.googleApiClientClass);

            geofencingApi = kls.getField("GeofencingApi").get(null);
            addGeofencesMethod = geofencingApi.getClass().getMethod("addGeofences", ApiClientWrapper.googleApiClientClass, List.class, PendingIntent.class);
            // The two removeGeofences overloads are told apart by their second parameter type,
            // List or PendingIntent.
            removeGeofencesByIdsMethod = geofencingApi.getClass().getMethod("removeGeofences", ApiClientWrapper.googleApiClientClass, List.class);
            removeGeofencesByIntentMethod = geofencingApi.getClass().getMethod("removeGeofences", ApiClientWrapper.googleApiClientClass, PendingIntent.class);

            geofencingEventClass = Class.forName("com.google.android.gms.location.GeofencingEvent");
            hasErrorMethod = geofencingEventClass.getMethod("hasError", (Class[])null);
            getGeofenceTransitionMethod = geofencingEventClass.getMethod("getGeofenceTransition", (Class[])null);
            getTriggeringGeofencesMethod = geofencingEventClass.getMethod("getTriggeringGeofences", (Class[])null);
            fromIntentMethod = geofencingEventClass.getMethod("fromIntent", Intent.class);
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }

    /**
     * Adapts a LocationListener2 to the library's LocationListener interface. hashCode and equals
     * come from the wrapped listener, so separate proxies around one listener are interchangeable
     * wherever equality is used.
     */
    public static class LocationListenerHandler implements InvocationHandler
    {
        public static Object createProxy(LocationListener2 listener)
        {
            return Proxy.newProxyInstance(
                locationListenerClass.getClassLoader(),
                new Class[] { locationListenerClass },
                new LocationListenerHandler(listener)
            );
        }

        private LocationListener2 listener;
        private LocationListenerHandler(LocationListener2 locationListener)
        {
            listener = locationListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            try
            {
                // onLocationChanged is void, so this path falls through to return null.
                if (method.equals(onLocationChangedMethod))
                {
                    Location newLocation = (Location)args[0];
                    listener.onLocationChanged(newLocation);
                }
                else if (method.equals(hashCodeMethod))
                {
                    // Keeps hashCode consistent with the equals branch below.
                    return listener.hashCode();
                }
                else if (method.equals(equalsMethod))
                {
                    try
                    {
                        // Null or non-proxy arguments and proxies with another handler type throw,
                        // and the result is then false.
                        LocationListenerHandler other = (LocationListenerHandler)Proxy.getInvocationHandler(args[0]);
                        return (listener.equals(other.listener));
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
                else
                {
                    return method.invoke(locationListenerClass, args);
                }
            }
            catch (Throwable t)
            {
            }
            return null;
        }
    }

    /**
     * Reads a library GeofencingEvent from an Intent once, at construction. Each accessor falls
     * back to a fixed value when the event is missing or a call fails.
     */
    public static class GeofencingEventWrapper implements GeofencingEvent
    {
        private Object geofencingEvent = null;

        public GeofencingEventWrapper(Intent intent)
        {
            try
            {
                // fromIntent is static, so the target is null. On failure geofencingEvent stays
                // null, and the accessors below return their fallbacks.
                geofencingEvent = fromIntentMethod.invoke(null, intent);
            }
            catch (Throwable t)
            {
            }
        }

        @Override
        public boolean hasError()
        {
            boolean hasError;
            try
            {
                // A failure counts as an error, so an Intent that yielded no event reads as
                // hasError true.
                hasError = (Boolean)hasErrorMethod.invoke(geofencingEvent, (Object[])null);
            }
            catch (Throwable t)
            {
                hasError = true;
            }
            return hasError;
        }

        @Override
        public int getGeofenceTransition()
        {
            int geofenceTransition;
            try
            {
                // Gives 0 when the transition cannot be read.
                geofenceTransition = (Integer)getGeofenceTransitionMethod.invoke(geofencingEvent, (Object[])null);
            }
            catch (Throwable t)
            {
                geofenceTransition = 0;
            }
            return geofenceTransition;
        }

        @Override
        public List<LocationItem> getTriggeringGeofences()
        {
            Vector<LocationItem> locationItems;
            try
            {
                // Each raw geofence is wrapped in a LocationItem. On failure the result is null
                // rather than an empty list.
                List<Object> triggeringGeofences = (List<Object>)getTriggeringGeofencesMethod.invoke(geofencingEvent, (Object[])null);
                locationItems = new Vector<LocationItem>(triggeringGeofences.size());
                for (Object triggeringGeofence : triggeringGeofences)
                {
                    LocationItem locationItem = new LocationItem(triggeringGeofence);
                    locationItems.addElement(locationItem);
                }
            }
            catch (Throwable t)
            {
                locationItems = null;
            }
            return locationItems;
        }
    }
}
