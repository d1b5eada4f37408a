/*
 * Adapts the Play Services activity recognition client, found at run time through reflection, to
 * ActivityUpdater. load must run first and succeed, because the constructor and every call use the
 * static Constructor and Method handles it fills, and its constructor lookup needs the connection
 * interfaces that PlayServicesProxies.loadPlayServices loads before calling it. Each instance
 * wraps one client object, built with proxies that pass its connection events to the given
 * listeners. Every call swallows any Throwable, so when the client is missing or fails, these
 * methods simply do nothing.
 */
package com.briroto.android.hal.location;

import android.app.PendingIntent;
import android.content.Context;

import com.briroto.android.hal.activity.PlayServicesProxies;
import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.services.location.ActivityUpdater;
import com.briroto.android.hal.services.location.LocationItem;
import com.briroto.android.hal.services.location.LocationRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Drives the Play Services activity recognition client through reflection.
 */
public class ActivityRecognitionClientWrapper extends ActivityUpdater {

    private static Class<?> clientClass = null;
    private static Constructor<?> clientConstructor = null;
    private static Method connectMethod = null;
    private static Method disconnectMethod = null;
    private static Method requestActivityUpdatesMethod = null;
    private static Method removeActivityUpdatesMethod = null;

    private static Object sharedInstance = null;

    /**
     * Stays null if construction failed; invoking an instance method on a null target throws,
     * which the catch blocks swallow, so every call then does nothing.
     */
    private Object clientInstance = null;

    public ActivityRecognitionClientWrapper(Context context, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener) {
        try {
            // If loadPlayServices has not run, the proxy classes are null and proxy creation
            // throws here, leaving clientInstance null.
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
    public void requestActivityUpdates(long interval, PendingIntent pendingIntent) {
        try {
            // The interval is boxed to a Long here and unboxed by reflection to match the long
            // parameter found in load.
            requestActivityUpdatesMethod.invoke(clientInstance, interval, pendingIntent);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    @Override
    public void removeActivityUpdates(PendingIntent pendingIntent) {
        try {
            removeActivityUpdatesMethod.invoke(clientInstance, pendingIntent);
        }
        catch (Throwable t) {
            // Nothing to do
        }
    }

    /**
     * Reports only whether load found the client class; the context argument is not used.
     */
    public static boolean isAvailable(Context context) {
        return clientClass != null;
    }

    public static boolean load() {
        // Try to load the classes and methods we need to interoperate with activity recognition client
        boolean result = false;
        // If any lookup below fails, the catch clears clientClass, so isAvailable reports false
        // even when some handles were already set.
        try {
            // Make sure the supporting classes are loaded first
            LocationRequest.load();
            LocationItem.load();

            // Class for the activity recognition client
            clientClass = Class.forName("com.google.android.gms.location.ActivityRecognitionClient");

            // Get accessors for client main methods
            clientConstructor = clientClass.getConstructor(Context.class, PlayServicesProxies.connectionCallbacksClass, PlayServicesProxies.connectionFailedClass);
            connectMethod = clientClass.getMethod("connect", (Class[]) null);
            disconnectMethod = clientClass.getMethod("disconnect", (Class[]) null);

            // Get accessors for client activity methods
            requestActivityUpdatesMethod = clientClass.getMethod("requestActivityUpdates", new Class[] { Long.TYPE, PendingIntent.class } );
            removeActivityUpdatesMethod = clientClass.getMethod("removeActivityUpdates", PendingIntent.class);

            // Success!
            result = true;
        }
        catch (Throwable t) {
            // No Play Services available
            clientClass = null;
        }

        // True only when every lookup in the try block succeeded.
        return result;
    }
}
