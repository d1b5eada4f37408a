package com.briroto.android.hal.activity;

import android.os.Bundle;

import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.location.ActivityRecognitionClientWrapper;
import com.briroto.android.hal.location.LocationClientWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Loads the Play Services connection interfaces through reflection and bridges their callbacks.
 */
public class PlayServicesProxies extends Callbacks {

    public static Class<?> connectionCallbacksClass = null;
    private static Method onConnectedMethod = null;
    private static Method onDisconnectedMethod = null;

    public static Class<?> connectionFailedClass = null;
    private static Method onConnectionFailedMethod = null;

    public static boolean loadPlayServices() {

        // Try to load the classes and methods we need to interoperate with Play Services
        boolean result = false;
        // Each step depends on the one before, so the first failure skips everything after it and
        // leaves the later fields null.
        try {

            // Load the classes needed for the connection result proxy
            ActivityRecognitionResultWrapper.load();

            // Class for the connection callback interface
            connectionCallbacksClass = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$ConnectionCallbacks");

            // Get accessors for connection callback interface methods
            onConnectedMethod = connectionCallbacksClass.getMethod("onConnected", Bundle.class);
            // The return value of this load is ignored, so a missing result class only shows up in
            // the onConnectionFailed lookup.
            onDisconnectedMethod = connectionCallbacksClass.getMethod("onDisconnected", (Class[]) null);

            // Class for the connection failed interface
            connectionFailedClass = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$OnConnectionFailedListener");

            // Get accessors for connection failed interface methods
            onConnectionFailedMethod = connectionFailedClass.getMethod("onConnectionFailed", ActivityRecognitionResultWrapper.resultClass);

            // If we get here then the most basic of classes could be loaded
            // Now try loading activity recognition client
            ActivityRecognitionClientWrapper.load();

            // Also try loading client wrapper for geofence and/or location
            LocationClientWrapper.load();

            // Success!
            result = true;
        }
        catch (Throwable t) {
            // No Play Services available
        }

        return result;
    }

    /**
     * Handles creation of a proxy object that can be used to handle calls to the connection callbacks from Play Services.
     */
    public static class ConnectedProxy implements InvocationHandler {

        private ConnectedProxy(LifecycleListener listener) {
            this.listener = listener;
        }

        public static Object createConnectedProxy(LifecycleListener listener) {
            // This must not be called before loadPlayServices() succeeds, since
            // connectionCallbacksClass would still be null.
            return Proxy.newProxyInstance(connectionCallbacksClass.getClassLoader(), new Class[] { connectionCallbacksClass }, new ConnectedProxy(listener));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Call the listener based on the method that is being called
            Object result = null;
            // Any exception thrown by the listener is swallowed here, so the Play Services
            // callback thread never sees it.
            try {
                if (method.equals(onConnectedMethod)) {
                    // When we connect, pass along the bundle
                    listener.onConnected((Bundle) args[0]);
                }
                else if (method.equals(onDisconnectedMethod)) {
                    // When we disconnect, report it to the listener
                    listener.onError();
                }
                else if (method.getName().equals("equals") && method.getParameterTypes().length == 1) {
                    result = proxy == args[0];
                }
                else {
                    // This proxy doesn't handle the method, so we will just call it directly
                    result = method.invoke(listener, args);
                }
            }
            catch (Throwable t) {
                // Nothing to do
            }

            return result;
        }

        private LifecycleListener listener;
    }

    /**
     * Handles creation of a proxy object that can be used to handle calls to the failed callback from Play Services.
     */
    public static class ConnectionFailedProxy implements InvocationHandler {

        private ConnectionFailedProxy(ResultListener listener) {
            this.listener = listener;
        }

        public static Object createConnectionFailedProxy(ResultListener listener) {
            return Proxy.newProxyInstance(connectionFailedClass.getClassLoader(), new Class[] { connectionFailedClass }, new ConnectionFailedProxy(listener));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Call the listener based on the method that is being called
            Object result = null;
            try {
                // The raw Play Services result is wrapped, so the listener reads its error code
                // through getCode().
                if (method.equals(onConnectionFailedMethod)) {
                    // When we fail, pass along connection error
                    listener.onResult(new ActivityRecognitionResultWrapper(args[0]));
                }
                else if (method.getName().equals("equals") && method.getParameterTypes().length == 1) {
                    result = proxy == args[0];
                }
                else {
                    // This proxy doesn't handle the method, so we will just call it directly
                    result = method.invoke(listener, args);
                }
            }
            catch (Throwable t) {
                // Nothing to do
            }

            return result;
        }

        private ResultListener listener;
    }

}
