package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.gms.common.PlayServicesResult;
import com.briroto.android.hal.gms.location.ActivityRecognitionClient;
import com.briroto.android.hal.location.ActivityRecognitionClientWrapper;
import com.briroto.android.hal.services.location.ActivityUpdater;
import com.briroto.android.request.Logger2;

import java.lang.reflect.Method;

/**
 * Activity recognition through Play services, reached by reflection. Once scheduled it asks for
 * activity updates at the given interval; each time the most probable activity changes the
 * callback gets onPair(new activity, old activity), -1 standing for none yet. Without Play
 * services nothing runs.
 */
class Scheduler2Impl implements Scheduler2, Callbacks.LifecycleListener, Callbacks.ResultListener
{
    public static final String ACTION_ACTIVITY = "com.briroto.android.hal.ACTIVITY";

    /**
     * The update interval schedule uses.
     */
    private static final long DEFAULT_INTERVAL = 60000;

    private Context context;
    private PairCallback callback;
    private long interval;
    private ActivityUpdater client;
    private PendingIntent pendingIntent;
    private ActivityReceiver receiver;
    private boolean connected;
    private int activity = -1;

    public Scheduler2Impl(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void schedule(PairCallback id)
    {
        scheduleDelayed(id, DEFAULT_INTERVAL);
    }

    @Override
    public void scheduleDelayed(PairCallback id, long delay)
    {
        callback = id;
        interval = delay;
        if (null == client)
        {
            if (ActivityRecognitionClient.isAvailable(context))
            {
                client = new ActivityRecognitionClient(context, this, this);
            }
            else if (ActivityRecognitionClientWrapper.isAvailable(context))
            {
                client = new ActivityRecognitionClientWrapper(context, this, this);
            }
            else
            {
                Logger2.log(Logger2.LEVEL_VERBOSE, "[Scheduler2Impl.schedule] Activity recognition is not available");
                return;
            }
            receiver = new ActivityReceiver();
            context.registerReceiver(receiver, new IntentFilter(ACTION_ACTIVITY));
            Intent intent = new Intent(ACTION_ACTIVITY).setPackage(context.getPackageName());
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            client.connect();
        }
        else if (connected)
        {
            // A new interval replaces the running request.
            client.requestActivityUpdates(interval, pendingIntent);
        }
    }

    @Override
    public boolean isRunning()
    {
        return (null != client);
    }

    //  Callbacks.LifecycleListener: connected.
    @Override
    public void onConnected(Bundle dataBundle)
    {
        connected = true;
        client.requestActivityUpdates(interval, pendingIntent);
    }

    //  Callbacks.LifecycleListener: disconnected.
    @Override
    public void onError()
    {
        release();
    }

    @Override
    public void onComplete()
    {
    }

    //  Callbacks.ResultListener: the connection failed.
    @Override
    public void onResult(PlayServicesResult result)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[Scheduler2Impl.onResult] Connection failed: " + result.getCode());
        release();
    }

    private void release()
    {
        connected = false;
        client = null;
        if (null != receiver)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The most probable activity type of an ActivityRecognitionResult intent, or -1 when the
     * intent holds none.
     */
    private static int extractActivity(Intent intent)
    {
        try
        {
            Class<?> resultClass = Class.forName("com.google.android.gms.location.ActivityRecognitionResult");
            Method extract = resultClass.getMethod("extractResult", Intent.class);
            Object result = extract.invoke(null, intent);
            if (null != result)
            {
                Object detected = resultClass.getMethod("getMostProbableActivity").invoke(result);
                return (Integer)detected.getClass().getMethod("getType").invoke(detected);
            }
        }
        catch (Throwable t)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Scheduler2Impl.extractActivity] " + t);
        }
        return -1;
    }

    private class ActivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int type = extractActivity(intent);
            if ((-1 != type) && (type != activity))
            {
                int previous = activity;
                activity = type;
                if (null != callback)
                {
                    callback.onPair(type, previous);
                }
            }
        }
    }
}
