package com.briroto.android.hal.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.briroto.android.hal.activity.PlayServicesProxies;
import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.services.location.GeofenceClient;
import com.briroto.android.hal.services.location.LocationItem;
import com.briroto.android.hal.services.location.LocationListener2;
import com.briroto.android.hal.services.location.LocationRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

/**
 * Drives the Play Services location client, including geofences, through reflection.
 */
public class LocationClientWrapper extends GeofenceClient {

    private static Class<?> clientClass = null;
    private static Constructor<?> clientConstructor = null;
    private static Method connectMethod = null;
    private static Method disconnectMethod = null;
    private static Method requestLocationUpdatesMethod = null;
    private static Method removeLocationUpdatesMethod = null;
    private static Method getLastLocationMethod = null;
    private static Method addGeofencesMethod = null;
    private static Method removeGeofencesByRequestIdsMethod = null;
    private static Method removeGeofencesByIntentMethod = null;
    private static Method hasErrorMethod = null;
    private static Method getGeofenceTransitionMethod = null;
    private static Method getTriggeringGeofencesMethod = null;

    private static Class<?> locationListenerClass = null;
    private static Method onLocationChangedMethod = null;
    private static Method hashCodeMethod;
    private static Method equalsMethod;

    private static Class<?> addGeofencesListenerClass = null;
    private static Method onAddGeofencesResultMethod = null;

    private static Class<?> removeGeofencesListenerClass = null;
    private static Method onRemoveGeofencesByPendingIntentResultMethod = null;
    private static Method onRemoveGeofencesByRequestIdsResultMethod = null;

    private Object clientInstance = null;

    public LocationClientWrapper(Context context, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener) {
        try {
            clientInstance = clientConstructor.newInstance(context, PlayServicesProxies.ConnectedProxy.createConnectedProxy(lifecycleListener), PlayServicesProxies.ConnectionFailedProxy.createConnectionFailedProxy(resultListener));
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void connect() {
        try {
            connectMethod.invoke(clientInstance, (Object[]) null);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void disconnect() {
        try {
            disconnectMethod.invoke(clientInstance, (Object[]) null);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void requestLocationUpdates(LocationRequest locationRequest, LocationListener2 listener) {
        try {
            requestLocationUpdatesMethod.invoke(clientInstance, locationRequest.getRequest(), LocationListenerProxy.createProxy(listener));
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void removeLocationUpdates(LocationListener2 listener) {
        try {
            // A new proxy is made here, so removal only matches the registered one through the
            // proxy's equals and hashCode.
            removeLocationUpdatesMethod.invoke(clientInstance, LocationListenerProxy.createProxy(listener));
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public Location getLastLocation() {
        Location location = null;
        try {
            location = (Location) getLastLocationMethod.invoke(clientInstance, (Object[]) null);
        }
        catch (Throwable t) {
            // Nothing to do
        }
        return location;
    }

    @Override
    public void addGeofences(List<LocationItem> items, PendingIntent pendingIntent, AddGeofencesCallback listener) {
        try {
            // Convert items into lower level list
            Vector inList = null;
            // This throws on a null list, and the caught error means no geofences are added.
            inList = new Vector(items.size());
            for (LocationItem item : items) {
                inList.addElement(item.getGeofence());
            }

            // Convert listener into proxy before making associated call
            Object listenerProxy = GeofenceAddListenerProxy.createProxy(listener);
            addGeofencesMethod.invoke(clientInstance, inList, pendingIntent, listenerProxy);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void removeGeofences(List<String> ids, RemoveGeofencesCallback listener) {
        try {
            // Convert listener into proxy before making associated call
            Object listenerProxy = GeofenceRemoveListenerProxy.createProxy(listener);
            removeGeofencesByRequestIdsMethod.invoke(clientInstance, ids, listenerProxy);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void removeGeofences(PendingIntent pendingIntent, RemoveGeofencesCallback listener) {
        try {
            // Convert listener into proxy before making associated call
            Object listenerProxy = GeofenceRemoveListenerProxy.createProxy(listener);
            removeGeofencesByIntentMethod.invoke(clientInstance, pendingIntent, listenerProxy);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    public static boolean supportsGeofences(Context context) {
        // Geofence methods are looked up last, so they can be missing even when clientClass is
        // set.
        return (clientClass != null) && (addGeofencesMethod != null);
    }

    public static boolean supportsLocationUpdates(Context context) {
        return (clientClass != null) && (requestLocationUpdatesMethod != null);
    }

    public static boolean isAvailable(Context context) {
        return clientClass != null;
    }

    /**
     * This has no local result flag; the return value depends only on whether clientClass was
     * resolved.
     */
    public static boolean load() {
        // Try to load the classes and methods we need to interoperate with geofence client
        try {
            // Class for the location listener interface
            locationListenerClass = Class.forName("com.google.android.gms.location.LocationListener");

            // Get accessors for listener
            onLocationChangedMethod = locationListenerClass.getMethod("onLocationChanged", Location.class);

            // Get accessors for "default" object methods
            hashCodeMethod = Object.class.getMethod("hashCode", (Class[]) null);
            equalsMethod = Object.class.getMethod("equals", Object.class);

            // Class for the add geofences listener interface
            addGeofencesListenerClass = Class.forName("com.google.android.gms.location.LocationClient$OnAddGeofencesResultListener");

            // Get accessors for add geofences listener interface methods
            onAddGeofencesResultMethod = addGeofencesListenerClass.getMethod("onAddGeofencesResult", Integer.TYPE, String[].class);

            // Class for the remove geofences listener interface
            removeGeofencesListenerClass = Class.forName("com.google.android.gms.location.LocationClient$OnRemoveGeofencesResultListener");

            // Get accessors for remove geofences listener interface methods
            onRemoveGeofencesByPendingIntentResultMethod = removeGeofencesListenerClass.getMethod("onRemoveGeofencesByPendingIntentResult", Integer.TYPE, PendingIntent.class);
            onRemoveGeofencesByRequestIdsResultMethod = removeGeofencesListenerClass.getMethod("onRemoveGeofencesByRequestIdsResult", Integer.TYPE, String[].class);

            // Class for the location client
            clientClass = Class.forName("com.google.android.gms.location.LocationClient");

            // Get accessors for client main methods
            clientConstructor = clientClass.getConstructor(Context.class, PlayServicesProxies.connectionCallbacksClass, PlayServicesProxies.connectionFailedClass);
            connectMethod = clientClass.getMethod("connect", (Class[]) null);
            disconnectMethod = clientClass.getMethod("disconnect", (Class[]) null);

            // Get accessors for client location methods
            requestLocationUpdatesMethod = clientClass.getMethod("requestLocationUpdates", LocationRequest.requestClass, locationListenerClass);
            removeLocationUpdatesMethod = clientClass.getMethod("removeLocationUpdates", locationListenerClass);
            getLastLocationMethod = clientClass.getMethod("getLastLocation", (Class[]) null);

            // Get accessors for client geofence methods
            addGeofencesMethod = clientClass.getMethod("addGeofences", List.class, PendingIntent.class, addGeofencesListenerClass);
            removeGeofencesByRequestIdsMethod = clientClass.getMethod("removeGeofences", List.class, removeGeofencesListenerClass);
            removeGeofencesByIntentMethod = clientClass.getMethod("removeGeofences", PendingIntent.class, removeGeofencesListenerClass);
            // These three are called with a null receiver, so they are only usable as static
            // methods.
            hasErrorMethod = clientClass.getMethod("hasError", Intent.class);
            getGeofenceTransitionMethod = clientClass.getMethod("getGeofenceTransition", Intent.class);
            getTriggeringGeofencesMethod = clientClass.getMethod("getTriggeringGeofences", Intent.class);
        }
        catch (Throwable t) {
            // No Play Services available
        }

        // Available as soon as the client class itself could be loaded
        return clientClass != null;
    }

    /**
     * Handles creation of a proxy object that can be used to handle calls to the various add geofences callbacks from Play Services.
     */
    public static class GeofenceAddListenerProxy implements InvocationHandler {

        private GeofenceAddListenerProxy(AddGeofencesCallback listener) {
            this.listener = listener;
        }

        public static Object createProxy(AddGeofencesCallback listener) {
            return Proxy.newProxyInstance(addGeofencesListenerClass.getClassLoader(), new Class[] { addGeofencesListenerClass }, new GeofenceAddListenerProxy(listener));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Call the listener based on the method that is being called
            Object result = null;
            try {
                if (method.equals(onAddGeofencesResultMethod)) {
                    int code = (Integer) args[0];

                    // Result code 1 is passed on as 13
                    if (1 == code) {
                        code = 13;
                    }

                    listener.onResult(code);
                }
                else {
                    // This proxy doesn't handle the method, so we will just call it directly
                    result = method.invoke(locationListenerClass, args);
                }
            }
            catch (Throwable t) {
                // Nothing to do
            }

            return result;
        }

        private AddGeofencesCallback listener;
    }

    /**
     * Handles creation of a proxy object that can be used to handle calls to the various remove geofences callbacks from Play Services.
     */
    public static class GeofenceRemoveListenerProxy implements InvocationHandler {

        private GeofenceRemoveListenerProxy(RemoveGeofencesCallback listener) {
            this.listener = listener;
        }

        public static Object createProxy(RemoveGeofencesCallback listener) {
            return Proxy.newProxyInstance(removeGeofencesListenerClass.getClassLoader(), new Class[] { removeGeofencesListenerClass }, new GeofenceRemoveListenerProxy(listener));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Call the listener based on the method that is being called
            Object result = null;
            try {
                // The two remove callbacks are told apart by the Method object, because their
                // names differ.
                if (method.equals(onRemoveGeofencesByPendingIntentResultMethod)) {
                    listener.onRemoveByIntent((Integer) args[0], (PendingIntent) args[1]);
                }
                else if (method.equals(onRemoveGeofencesByRequestIdsResultMethod)) {
                    // The request ids in args[1] are not passed on; only the status code is.
                    listener.onRemoveByIds((Integer) args[0]);
                }
                else {
                    // This proxy doesn't handle the method, so we will just call it directly
                    result = method.invoke(locationListenerClass, args);
                }
            }
            catch (Throwable t) {
                // Nothing to do
            }

            return result;
        }

        private RemoveGeofencesCallback listener;
    }

    /**
     * Handles creation of a proxy object that can be used to handle calls to Play Services location listener.
     */
    public static class LocationListenerProxy implements InvocationHandler {

        private LocationListenerProxy(LocationListener2 listener) {
            this.listener = listener;
        }

        public static Object createProxy(LocationListener2 listener) {
            return Proxy.newProxyInstance(locationListenerClass.getClassLoader(), new Class[] { locationListenerClass }, new LocationListenerProxy(listener));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Call the listener based on the method that is being called
            Object result = null;
            try {
                if (method.equals(onLocationChangedMethod)) {
                    listener.onLocationChanged((Location) args[0]);
                }
                else if (method.equals(hashCodeMethod)) {
                    result = listener.hashCode();
                }
                else if (method.equals(equalsMethod)) {
                    try {
                        // If args[0] is null or not one of these proxies, the call throws, and the
                        // catch below reports false.
                        LocationListenerProxy otherProxy = (LocationListenerProxy) Proxy.getInvocationHandler(args[0]);
                        result = listener.equals(otherProxy.listener);
                    }
                    catch (Exception e) {
                        result = false;
                    }
                }
                else {
                    // This proxy doesn't handle the method, so we will just call it directly
                    result = method.invoke(locationListenerClass, args);
                }
            }
            catch (Throwable t) {
                // Nothing to do
            }

            return result;
        }

        private LocationListener2 listener;
    }

    public static class ActivityEventsWrapper implements GeofencingEvent {

        private Intent intent;

        public ActivityEventsWrapper(Intent intent) {
            this.intent = intent;
        }

        @Override
        public boolean hasError() {
            // Starts as true, so a failed call is reported as an error.
            boolean result = true;
            try {
                result = (Boolean) hasErrorMethod.invoke(null, intent);
            }
            catch (Throwable t) {
                // Report an error if the call threw
            }
            return result;
        }

        @Override
        public int getGeofenceTransition() {
            int result = 0;
            try {
                result = (Integer) getGeofenceTransitionMethod.invoke(null, intent);
            }
            catch (Throwable t) {
                // Return 0 if the call threw
            }
            return result;
        }

        @Override
        public List<LocationItem> getTriggeringGeofences() {
            List<LocationItem> result = null;
            try {
                List items = (List) getTriggeringGeofencesMethod.invoke(null, intent);
                // A null list from Play Services throws here, and the catch below returns null.
                result = new Vector<LocationItem>(items.size());
                for (Object item : items) {
                    result.add(new LocationItem(item));
                }
            }
            catch (Throwable t) {
                // Return null if the call threw
                result = null;
            }
            return result;
        }
    }

}
