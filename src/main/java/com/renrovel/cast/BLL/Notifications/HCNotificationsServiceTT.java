/*
 * Listens to the system's notification stream and forwards usable notifications as
 * PushNotification events on the default EventBus. onCreate publishes the running service through
 * a static instance and starts an empty message list, while onListenerConnected and
 * onListenerDisconnected flip the static listening flag that gates both notification callbacks. A
 * posted, non-ongoing notification is parsed by NotificationParser, marked posted, stored in
 * messages and broadcast. A removal is broadcast as a bare PushNotification that carries only the
 * id and key, with posted set to false.
 */
package com.renrovel.cast.BLL.Notifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HCNotificationsServiceTT extends NotificationListenerService {
    public static final String EXTRA_MESSAGE_LIST_UPDATE = "MESSAGE_LIST_UPDATE_KEY";
    public static final String EXTRA_ACTION_MESSAGE = "ACTION_MESSAGE_KEY";
    public static final String EXTRA_ACTION_ANSWER_MESSAGE = "ACTION_ANSWER_MESSAGE_KEY";
    public static final String EXTRA_ACTION_VOICE_ANSWER = "ACTION_VOICE_ANSWER_KEY";
    public static final String EXTRA_ACTION_ANSWER_SUCCESS = "ACTION_ANSWER_SUCCESS_KEY";
    public static final String EXTRA_ACTION_DISMISS = "ACTION_DISSMISS";

    /**
     * Set in onCreate, so getInstance returns null until the system has created the service.
     */
    private static HCNotificationsServiceTT instance;
    /**
     * True only between onListenerConnected and onListenerDisconnected; while it is false, posted
     * and removed notifications are dropped without being stored or broadcast.
     */
    public static boolean listening;

    public List<PushNotification> messages;

    @Override
    public void onCreate() {
        super.onCreate();

        HCNotificationsServiceTT.instance = this;
        this.messages = new ArrayList<PushNotification>();
    }

    @Override
    public void onDestroy() {
        Log.i("HCSERVICE", "LISTENER DESTROYED");
        super.onDestroy();
    }

    public static HCNotificationsServiceTT getInstance() {
        return HCNotificationsServiceTT.instance;
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent getListenerSettingsIntent() {
        if (Build.VERSION.SDK_INT >= 22) {}
        // Builds an intent for the settings screen where the user grants notification listener
        // access, using the action as a string literal.
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Ongoing notifications are skipped before parsing, and a null result from the parser also
        // drops the notification.
        if(!sbn.isOngoing()) {
            PushNotification pn = this.toPushNotification(sbn);

            if(pn != null) {
                boolean shouldProceed = HCNotificationsServiceTT.listening;

                if (shouldProceed) {
                    pn.posted = true;

                    // Entries accumulate in messages; this class adds to the list but never
                    // removes from it.
                    this.messages.add(pn);
                    EventBus.getDefault().post(pn);
                }
            }
        }
    }

    public PushNotification toPushNotification(StatusBarNotification sbn) {
        return NotificationParser.fromStatusBarNotification(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if(sbn != null) {
            Log.i("HCSERVICE", "PUSH REMOVED");
            // The removal event has empty strings, a null intent and icon, and -1 as icon id; only
            // the id and the key come from sbn, and posted = false below is what marks it as a
            // removal.
            PushNotification pn = new PushNotification(sbn.getId(), "", "", "", "", "", null, null, sbn.getKey(), -1);

            if(pn != null) {

                boolean shouldProceed = HCNotificationsServiceTT.listening;

                if(shouldProceed) {
                    pn.posted = false;

                    EventBus.getDefault().post(pn);
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Delegating to the superclass returns the binder the system uses to deliver the
        // notification callbacks.
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        Log.i("HCSERVICE", "LISTENER CONNECTED");
        listening = true;
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.i("HCSERVICE", "LISTENER DISCONNECTED");
        listening = false;
        super.onListenerDisconnected();
    }
}
