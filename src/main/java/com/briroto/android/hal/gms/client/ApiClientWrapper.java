/*
 * Drives a Play Services GoogleApiClient entirely through reflection, so the library is used only
 * when its classes are present at run time. The static load resolves the client, PendingResult,
 * ResultCallback and Status classes and also fills in the nested builder's handles. Every other
 * method reads these shared static fields and does nothing useful until load has succeeded. create
 * runs the builder through its constructor, addApi, the two listener registrations and build, and
 * the resulting wrapper holds the client object that connect, disconnect and the API classes use.
 * Pending results are read either by blocking in getStatusCode or through setResultCallback, which
 * adapts a StatusCallback into a dynamic ResultCallback proxy.
 */
package com.briroto.android.hal.gms.client;

import android.content.Context;

import com.briroto.android.hal.gms.common.Callbacks;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ApiClientWrapper
{
    /**
     * Set first inside load, and read by isAvailable and by the location API classes as the
     * parameter type for their method lookups. A non-null value does not prove that the later
     * lookups in load succeeded.
     */
    public static Class<?> googleApiClientClass = null;

    // objects and methods
    private static Method connectMethod = null;
    private static Method disconnectMethod = null;

    /**
     * Handles used to read PendingResult and Status objects, and to recognise which method a
     * ResultCallback proxy is receiving.
     */
    private static Class<?> pendingResultClass;
    private static Method awaitMethod;
    private static Class<?> resultCallbackClass;
    private static Method setResultCallbackMethod;
    private static Class<?> statusClass;
    private static Method getStatusCodeMethod;
    private static Method isSuccessMethod;
    private static Method onResultMethod;
    private static Method hashCodeMethod;
    private static Method equalsMethod;

    // instance
    private Object clientObject;

    /**
     * Instances are made by ApiClientBuilder.build, which passes in the object returned by the
     * reflected build call.
     */
    protected ApiClientWrapper(Object object)
    {
        clientObject = object;
    }

    /**
     * Returns the raw client object, which the API classes pass as the first argument of their
     * reflected calls.
     */
    public Object getClient()
    {
        return clientObject;
    }

    /**
     * Any failure is swallowed, including the NullPointerException when load never set
     * connectMethod, so a failed connect gives no signal here; connection outcomes arrive only
     * through the listeners registered in create.
     */
    public void connect()
    {
        try
        {
            connectMethod.invoke(clientObject, (Object[])null);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Fails silently in the same way as connect.
     */
    public void disconnect()
    {
        try
        {
            disconnectMethod.invoke(clientObject, (Object[])null);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Blocks in the PendingResult's await until a result is available, then reads that result's
     * status code. Any reflection failure, such as load not having run or the result lacking
     * getStatusCode, yields 13 instead of an exception.
     */
    public static int getStatusCode(Object pendingResult)
    {
        int statusCode;
        try
        {
            Object result = awaitMethod.invoke(pendingResult, (Object[])null);
            statusCode = (Integer)getStatusCodeMethod.invoke(result, (Object[])null);
        }
        catch (Throwable t)
        {
            statusCode = 13;
        }
        return statusCode;
    }

    /**
     * Registers a proxy ResultCallback whose onResult passes the result's status code to
     * statusCallback. If creating or registering the proxy fails, the exception is swallowed and
     * statusCallback is never called.
     */
    public static void setResultCallback(Object pendingResult, StatusCallback statusCallback)
    {
        try
        {
            Object resultCallback = ResultCallbackHandler.createProxy(statusCallback);
            setResultCallbackMethod.invoke(pendingResult, resultCallback);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * True once load has found the GoogleApiClient class, even if later lookups in load failed.
     */
    public static boolean isAvailable()
    {
        return ( googleApiClientClass != null );
    }

    /**
     * The guard checks only googleApiClientClass, which is assigned before every other handle. If
     * a later lookup throws, the remaining handles stay null and further calls do not retry.
     */
    public static void load()
    {
        if (googleApiClientClass == null)
        {
            try
            {
                googleApiClientClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient");
                connectMethod = googleApiClientClass.getMethod("connect", (Class[])null);
                disconnectMethod  = googleApiClientClass.getMethod("disconnect", (Class[])null);

                pendingResultClass = Class.forName("com.google.android.gms.common.api.PendingResult");
                resultCallbackClass = Class.forName("com.google.android.gms.common.api.ResultCallback");
                statusClass = Class.forName("com.google.android.gms.common.api.Status");

                awaitMethod = pendingResultClass.getMethod("await", (Class[])null);
                setResultCallbackMethod = pendingResultClass.getMethod("setResultCallback", resultCallbackClass);
                getStatusCodeMethod = statusClass.getMethod("getStatusCode");
                isSuccessMethod = statusClass.getMethod("isSuccess");
                resultCallbackClass.getMethods();
                Class<?> resultClass = Class.forName("com.google.android.gms.common.api.Result");

                onResultMethod  = resultCallbackClass.getMethod("onResult", resultClass);
                hashCodeMethod = Object.class.getMethod("hashCode", (Class[])null);
                equalsMethod = Object.class.getMethod("equals", Object.class );

                // Fills the nested builder's private static handles, which the enclosing class may
                // assign directly.
                ApiClientBuilder.builderClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$Builder");
                ApiClientBuilder.builderConstructor = ApiClientBuilder.builderClass.getConstructor(Context.class);

                ApiClientBuilder.apiClass = Class.forName("com.google.android.gms.common.api.Api");
                ApiClientBuilder.addApiMethod = ApiClientBuilder.builderClass.getMethod("addApi", ApiClientBuilder.apiClass);
                // These two lookups take ApiConnectionSetup's listener interface classes as
                // parameter types. If those are still null the lookup throws, and the catch ends
                // loading here with buildMethod unset.
                ApiClientBuilder.addConnectionCallbacksMethod = ApiClientBuilder.builderClass.getMethod("addConnectionCallbacks", ApiConnectionSetup.connectionCallbacksClass);
                ApiClientBuilder.addOnConnectionFailedListenerMethod = ApiClientBuilder.builderClass.getMethod("addOnConnectionFailedListener", ApiConnectionSetup.connectionFailedClass );
                ApiClientBuilder.buildMethod = ApiClientBuilder.builderClass.getMethod("build", (Class[]) null);
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Returns null when the reflected build call fails, for example when the builder object could
     * not be constructed. Failures in addApi or in the listener steps are swallowed, and a client
     * is still built without them.
     */
    public static ApiClientWrapper create(Context context, Object api, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener)
    {
        ApiClientWrapper clientWrapper;
        try
        {
            ApiClientBuilder builder = new ApiClientBuilder(context);
            builder.addApi(api);
            builder.addConnectionCallbacks(lifecycleListener);
            builder.addOnConnectionFailedListener(resultListener);
            clientWrapper = builder.build();
        }
        catch (Throwable t)
        {
            clientWrapper = null;
        }
        return clientWrapper;
    }

    /**
     * Its static handles are assigned by the outer load. Each instance holds one
     * GoogleApiClient.Builder object, and each add method returns this so calls can be chained.
     */
    public static class ApiClientBuilder
    {
        // objects and methods
        public static Class<?> builderClass = null;
        private static Constructor<?> builderConstructor = null;
        public static Class<?> apiClass;
        private static Method addApiMethod = null;
        private static Method addConnectionCallbacksMethod = null;
        private static Method addOnConnectionFailedListenerMethod = null;
        private static Method buildMethod = null;

        // instance
        private Object builder;

        /**
         * If construction fails, builder stays null. Every later reflected call on it then throws
         * and is swallowed, and build returns null.
         */
        public ApiClientBuilder(Context context)
        {
            try
            {
                builder = builderConstructor.newInstance(context);
            }
            catch (Throwable t)
            {
            }
        }

        public ApiClientWrapper build()
        {
            ApiClientWrapper client;
            try
            {
                Object clientObject = buildMethod.invoke(builder, (Object[])null);
                client = new ApiClientWrapper(clientObject);
            }
            catch (Throwable t)
            {
                client = null;
            }
            return client;
        }

        public ApiClientBuilder addApi(Object api)
        {
            try
            {
                addApiMethod.invoke(builder, api);
            }
            catch (Throwable t)
            {
            }
            return this;
        }

        /**
         * The listener is wrapped in a ConnectionCallbacks proxy from ApiConnectionSetup before
         * registering, because the reflected method accepts only that interface type.
         */
        public ApiClientBuilder addConnectionCallbacks(Callbacks.LifecycleListener lifecycleListener)
        {
            try
            {
                Object listener = ApiConnectionSetup.ConnectionCallbacksHandler.createProxy(lifecycleListener);
                addConnectionCallbacksMethod.invoke(builder, listener);
            }
            catch (Throwable t)
            {
            }
            return this;
        }

        public ApiClientBuilder addOnConnectionFailedListener(Callbacks.ResultListener resultListener)
        {
            try
            {
                Object listener = ApiConnectionSetup.ConnectionFailedHandler.createProxy(resultListener);
                addOnConnectionFailedListenerMethod.invoke(builder, listener);
            }
            catch (Throwable t)
            {
            }
            return this;
        }
    }

    /**
     * Adapts a StatusCallback to the library's ResultCallback interface. equals and hashCode are
     * answered from the wrapped callback, so two proxies around the same StatusCallback compare
     * equal and hash alike.
     */
    private static class ResultCallbackHandler implements InvocationHandler
    {
        public static Object createProxy(StatusCallback statusCallback)
        {
            return Proxy.newProxyInstance(
                resultCallbackClass.getClassLoader(),
                new Class[] { resultCallbackClass },
                new ResultCallbackHandler(statusCallback)
            );
        }

        private StatusCallback statusCallback;
        private ResultCallbackHandler(StatusCallback statusCallback)
        {
            this.statusCallback = statusCallback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            try
            {
                // onResult is void, so it returns null. If the status code cannot be read, the
                // outer catch returns null without calling statusCallback.
                if (method.equals(onResultMethod))
                {
                    // The result delivered here is a Status object; report its status code
                    Integer statusCode = (Integer)getStatusCodeMethod.invoke(args[0], (Object[])null);
                    statusCallback.onStatus(statusCode);
                    return null;
                }
                else if (method.equals(hashCodeMethod))
                {
                    return statusCallback.hashCode();
                }
                else if (method.equals(equalsMethod))
                {
                    try
                    {
                        // Proxy.getInvocationHandler throws for a null or non-proxy argument, and
                        // the cast throws for another handler type; both cases are caught and give
                        // false.
                        ResultCallbackHandler other = (ResultCallbackHandler)Proxy.getInvocationHandler(args[0]);
                        return (statusCallback.equals(other.statusCallback));
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
                else
                {
                    return method.invoke(resultCallbackClass, args);
                }
            }
            catch (Throwable t)
            {
                return null;
            }
        }
    }

    /**
     * Receives the integer status code of a pending result, as read from its Status.
     */
    public interface StatusCallback
    {
        void onStatus(int resultCode);
    }
}
