package com.renrovel.cast.BLL.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<PushNotification> heard = new ArrayList<>();

    @Subscribe
    public void onPush(PushNotification notification)
    {
        heard.add(notification);
    }

    @After
    public void unregister()
    {
        EventBus.getDefault().unregister(this);
    }

    private StatusBarNotification posted(String pkg, int id, String title, String text, boolean ongoing)
    {
        PendingIntent replyIntent = PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action reply = new NotificationCompat.Action.Builder(0, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("reply_text").setLabel("Reply").build()).build();
        Notification notification = new NotificationCompat.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setOngoing(ongoing)
                .extend(new NotificationCompat.WearableExtender().addAction(reply)).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void aMessagingAppsNotificationReachesTheMessagesAsAPushNotificationWithItsReplyKey()
    {
        HCNotificationsServiceTT service = Robolectric.buildService(HCNotificationsServiceTT.class).create().get();
        EventBus.getDefault().register(this);
        service.onNotificationPosted(posted(MessengerPackages.WHATSAPP_PACKAGE, 7, "Ann", "On my way", false));
        assertTrue("nothing passes before the system connects the listener", heard.isEmpty());

        service.onListenerConnected();
        service.onNotificationPosted(posted(MessengerPackages.WHATSAPP_PACKAGE, 7, "Ann", "On my way", false));
        service.onNotificationPosted(posted("com.example.music", 8, "Playing", "Song", true));

        assertEquals(1, heard.size());
        PushNotification message = heard.get(0);
        assertSame(message, HCNotificationsServiceTT.getInstance().messages.get(0));
        assertTrue(message.posted);
        assertEquals("Ann", message.getTitle());
        assertEquals("On my way", message.getText());
        assertEquals("reply_text", message.getReplyKey());
        assertEquals(MessengerPackages.WHATSAPP_PACKAGE, message.getPackageName());

        service.onNotificationRemoved(posted(MessengerPackages.WHATSAPP_PACKAGE, 7, "Ann", "On my way", false));
        assertFalse(heard.get(1).posted);
        assertEquals(message.getNotificationKey(), heard.get(1).getNotificationKey());
    }
}
