/*
 * Loads the Play Services connection listener interfaces and adapts the library's connection
 * callbacks to this program's LifecycleListener and ResultListener. load is the entry point for
 * the whole reflective layer. It loads ConnectionResultWrapper, resolves the two listener
 * interfaces, then loads ApiClientWrapper and the two location clients, in an order where each
 * step can read classes the earlier ones set. The two nested handlers turn a listener into a
 * dynamic proxy of the matching interface, which ApiClientWrapper's builder registers with the
 * client.
 */
package com.briroto.android.hal.gms.client;

import android.os.Bundle;

import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.gms.location.ActivityRecognitionClient;
import com.briroto.android.hal.gms.location.FusedLocationClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ApiConnectionSetup extends Callbacks
{
    // objects and methods
    static Class<?> connectionCallbacksClass = null;
    private static Method onConnectedMethod = null;
    private static Method onConnectionSuspendedMethod = null;

    /**
     * Package-private; ApiClientWrapper.load reads this and connectionCallbacksClass as parameter
     * types for the builder's add methods.
     */
    static Class<?> connectionFailedClass = null;
    private static Method onConnectionFailedMethod = null;


    /**
     * The results of the nested loads are not checked, so true means only that ConnectionResult,
     * the two listener interfaces and their methods were found. Order matters:
     * ConnectionResultWrapper.load supplies the onConnectionFailed parameter type, and the
     * interface classes must be set before ApiClientWrapper.load looks up the builder methods.
     * ActivityRecognitionClient.load also runs LocationRequest.load before
     * FusedLocationClient.load reads LocationRequest.requestClass.
     */
    public static boolean load()
    {
        try
        {
            ConnectionResultWrapper.load();

            connectionCallbacksClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks");
            onConnectedMethod  = connectionCallbacksClass.getMethod("onConnected", android.os.Bundle.class);
            onConnectionSuspendedMethod = connectionCallbacksClass.getMethod("onConnectionSuspended", Integer.TYPE);

            connectionFailedClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener");
            onConnectionFailedMethod  = connectionFailedClass.getMethod("onConnectionFailed", ConnectionResultWrapper.connectionResultClass);

            ApiClientWrapper.load();

            ActivityRecognitionClient.load();
            FusedLocationClient.load();
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }

    /**
     * Adapts a LifecycleListener to GoogleApiClient.ConnectionCallbacks. equals here is proxy
     * identity, so, unlike the location listener proxies, two proxies for the same listener are
     * not equal.
     */
    public static class ConnectionCallbacksHandler implements InvocationHandler
    {
        public static Object createProxy(LifecycleListener lifecycleListener)
        {
            return Proxy.newProxyInstance(
                    connectionCallbacksClass.getClassLoader(),
                    new Class[] { connectionCallbacksClass },
                    new ConnectionCallbacksHandler(lifecycleListener)
                    );
        }

        private LifecycleListener lifecycleListener;
        private ConnectionCallbacksHandler(LifecycleListener listener)
        {
            lifecycleListener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            try
            {
                // Both callbacks are void and fall through to the final return null.
                if (method.equals(onConnectedMethod))
                {
                    Bundle bundle = (Bundle)args[0];
                    lifecycleListener.onConnected(bundle);
                }
                else if (method.equals(onConnectionSuspendedMethod))
                {
                    // Cause 1 is reported as onError and cause 2 as onComplete; any other cause
                    // value is ignored.
                    int cause = (Integer)args[0];
                    switch (cause)
                    {
                        case 1:
                        {
                            lifecycleListener.onError();
                            break;
                        }
                        case 2:
                        {
                            lifecycleListener.onComplete();
                            break;
                        }
                    }
                }
                else if (method.getName().equals("equals") && method.getParameterTypes().length == 1)
                {
                    // Identity comparison: a proxy equals only itself.
                    return proxy == args[0];
                }
                else
                {
                    // Other methods, such as hashCode, are invoked on the listener. They
                    // can fail when the Method belongs to a type the listener does not implement,
                    // and the catch then returns null.
                    return method.invoke(lifecycleListener, args);
                }
            }
            catch (Throwable t)
            {
            }
            return null;
        }
    }

    /**
     * Uses the same dispatch as ConnectionCallbacksHandler, for the single onConnectionFailed
     * callback.
     */
    public static class ConnectionFailedHandler implements InvocationHandler
    {
        public static Object createProxy(ResultListener resultListener)
        {
            return Proxy.newProxyInstance(
                    connectionFailedClass.getClassLoader(),
                    new Class[] { connectionFailedClass },
                    new ConnectionFailedHandler(resultListener)
                    );
        }

        private ResultListener resultListener;
        private ConnectionFailedHandler(ResultListener listener)
        {
            resultListener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            try
            {
                if (method.equals(onConnectionFailedMethod))
                {
                    // The raw ConnectionResult is wrapped so the listener reads its code through
                    // getCode, which gives 8 when the code cannot be read.
                    ConnectionResultWrapper result = new ConnectionResultWrapper(args[0]);
                    resultListener.onResult(result);
                }
                else if (method.getName().equals("equals") && method.getParameterTypes().length == 1)
                {
                    return proxy == args[0];
                }
                else
                {
                    return method.invoke(resultListener, args);
                }
            }
            catch (Throwable t)
            {
            }
            return null;
        }
    }
}
