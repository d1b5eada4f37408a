package com.briroto.android.hal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.RequestTicket;
import com.briroto.android.ui.ImageSink;
import com.briroto.android.ui.NotificationController;

/**
 * The SDK's background service. ServiceWrapper sets the running session and starts it; while it
 * runs it shows the SDK's notifications, whose taps come back here.
 */
public class BrirotoService extends Service
{
    /**
     * The running session, or null when the SDK is stopped.
     */
    public static BrirotoSession session;

    /**
     * The running service, or null when it is not created.
     */
    public static Context instance;

    public static final String ACTION_NOTIFICATION = "com.briroto.android.hal.NOTIFICATION";
    public static final String ACTION_REQUEST_RESPONSE = "com.briroto.android.hal.REQUEST_RESPONSE";

    private static boolean notificationsEnabled = false;

    private ImageSink notifications;

    public static boolean isStopped()
    {
        return (null == instance);
    }

    public static boolean isServiceEnabled()
    {
        return (null != instance);
    }

    public static boolean isNotificationsEnabled()
    {
        return notificationsEnabled;
    }

    /**
     * Called right after the start request, so the notifications start with the service when it is
     * not created yet.
     */
    public static void startNotificationUi()
    {
        notificationsEnabled = true;
        if (instance instanceof BrirotoService)
        {
            ((BrirotoService)instance).startNotifications();
        }
    }

    public static Intent notificationActionIntent(Service service)
    {
        return new Intent(service, BrirotoService.class).setAction(ACTION_NOTIFICATION);
    }

    public static Intent requestResponseIntent(Service service, RequestTicket ticket)
    {
        return new Intent(service, BrirotoService.class).setAction(ACTION_REQUEST_RESPONSE);
    }

    private void startNotifications()
    {
        if ((null == notifications) && (null != session))
        {
            notifications = new NotificationController();
            notifications.start(this, session);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        if (notificationsEnabled)
        {
            startNotifications();
        }
    }

    /**
     * A tap on a notification brings the app to the front.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((null != intent) && (ACTION_NOTIFICATION.equals(intent.getAction()) || ACTION_REQUEST_RESPONSE.equals(intent.getAction())))
        {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (null != launch)
            {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (null != notifications)
        {
            notifications.stop();
            notifications = null;
        }
        notificationsEnabled = false;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
