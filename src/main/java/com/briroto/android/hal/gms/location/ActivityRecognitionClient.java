/*
 * Implements ActivityUpdater with the Play Services activity recognition API, called through
 * reflection. load reads two things: the ActivityRecognition.API key, which the constructor hands
 * to ApiClientWrapper.create, and the ActivityRecognitionApi object. That object's request and
 * remove methods take the wrapped client object as their first argument. Every reflected call
 * swallows its failures.
 */
package com.briroto.android.hal.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.services.location.ActivityUpdater;
import com.briroto.android.hal.services.location.LocationItem;
import com.briroto.android.hal.services.location.LocationRequest;
import com.briroto.android.hal.gms.client.ApiClientWrapper;

import java.lang.reflect.Method;

public class ActivityRecognitionClient extends ActivityUpdater
{
    // objects and methods
    private static Object activityRecognitionApi;
    private static Method requestActivityUpdatesMethod = null;
    private static Method removeActivityUpdatesMethod = null;

    private static Object apiObject = null;

    private ApiClientWrapper apiClient = null;


    public ActivityRecognitionClient(Context context, Callbacks.LifecycleListener lifecycleListener, Callbacks.ResultListener resultListener)
    {
        // apiClient is null when create cannot build the client, and the API key is whatever load
        // stored, which is null if load has not run.
        apiClient = ApiClientWrapper.create(context, apiObject, lifecycleListener, resultListener);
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
    public void requestActivityUpdates(long millis, PendingIntent pendingIntent)
    {
        try
        {
            // millis is boxed to a Long, which reflection unboxes for the long parameter.
            requestActivityUpdatesMethod.invoke(activityRecognitionApi, apiClient.getClient(), millis, pendingIntent);
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void removeActivityUpdates(PendingIntent pendingIntent)
    {
        try
        {
            removeActivityUpdatesMethod.invoke(activityRecognitionApi, apiClient.getClient(), pendingIntent);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Ignores context and checks only that the GoogleApiClient class was found, not that this
     * class's own load succeeded.
     */
    public static boolean isAvailable(Context context)
    {
        return ApiClientWrapper.isAvailable();
    }

    /**
     * ApiClientWrapper.load must run before the lookups below, which need googleApiClientClass as
     * a parameter type. LocationRequest.load also runs here, ahead of FusedLocationClient.load,
     * which ApiConnectionSetup.load calls next and which reads LocationRequest.requestClass
     * without loading it.
     */
    public static boolean load()
    {
        try
        {
            LocationRequest.load();
            LocationItem.load();
            ApiClientWrapper.load();

            Class<?> kls = Class.forName("com.google.android.gms.location.ActivityRecognition");
            apiObject = kls.getField("API").get(null);
            activityRecognitionApi = kls.getField("ActivityRecognitionApi").get(null);

            // Methods are looked up on the runtime class of the API object, so they resolve to
            // that implementation's public methods.
            Class<?> apiKls = activityRecognitionApi.getClass();
            requestActivityUpdatesMethod = apiKls.getMethod("requestActivityUpdates", ApiClientWrapper.googleApiClientClass, Long.TYPE, PendingIntent.class);
            removeActivityUpdatesMethod = apiKls.getMethod("removeActivityUpdates", ApiClientWrapper.googleApiClientClass, PendingIntent.class);
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }
}
