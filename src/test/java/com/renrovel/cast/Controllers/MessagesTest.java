package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Calls.PhoneProviders;
import com.renrovel.cast.BLL.Notifications.HCNotificationsServiceTT;
import com.renrovel.cast.BLL.Notifications.MessengerPackages;
import com.renrovel.cast.Controllers.Messages.HCMessageReplyController;
import com.renrovel.cast.Controllers.Messages.HCMessageVTTController;
import com.renrovel.cast.Controllers.Messages.HCMessagesSuccessController;
import com.renrovel.cast.Controllers.Messages.MessagePatternController;
import com.renrovel.cast.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest
{
    private HCCoreAppActivity host;

    /** What the splash puts in the data context, and the dashboard's message button pressed for Alice. */
    @Before
    public void replyToAlice() throws Exception
    {
        HCSplashControllerTest.launchSplash();
        PhoneProviders.install();
        HWDBManager dbManager = Databases.open(1);
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(dbManager);
        settings.reloadSettings(() -> {});
        HCApplication.instance.getDataContext().putObject("Settings", settings);
        HCApplication.instance.getDataContext().putObject("AnalyticsCommonDataContextKey", new AnalyticsTracker(RuntimeEnvironment.getApplication()));
        HCApplication.instance.getDataContext().putObject(ContactManager.CONTACT_MANAGER_TAG, new ContactManager(dbManager, settings, RuntimeEnvironment.getApplication()));

        host = Screens.host();
        HashMap<String, Object> contact = new HashMap<>();
        contact.put(MessagePatternController.CONTACT_PHONE_KEY, new String[]{"5550001", "Alice Hill"});
        host.onActionWithData(MessagePatternController.ACTION_SHOW, contact);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapPattern(int position)
    {
        RecyclerView patterns = host.findViewById(R.id.message_patterns);
        patterns.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        patterns.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReplyTemplateIsSentBySmsAndConfirmed() throws Exception
    {
        Screens.shot(host, "message_patterns");
        tapPattern(1);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550001", sms.getDestinationAddress());
        assertEquals(host.getString(R.string.settings_default_message_1), sms.getText());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(HCMessagesSuccessController.class.getSimpleName()));
        Screens.shot(host, "message_success");
    }

    @Test
    public void aDictatedReplyIsSentBySms() throws Exception
    {
        tapPattern(0);
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(HCMessageVTTController.class.getSimpleName()));
        Screens.shot(host, "message_voice");

        ShadowActivity.IntentForResult speech = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("on my way home")));
        shadowOf(host).receiveResult(speech.intent, Activity.RESULT_OK, heard);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550001", sms.getDestinationAddress());
        assertEquals("on my way home", sms.getText());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(HCMessagesSuccessController.class.getSimpleName()));
    }

    /** A messenger's notification that the notifications service passes on opens the list of messages. */
    @Test
    public void aReceivedMessageOpensTheMessageList() throws Exception
    {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.Notification notification = new android.support.v4.app.NotificationCompat.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Ann").setContentText("On my way").build();
        HCNotificationsServiceTT service = org.robolectric.Robolectric.buildService(HCNotificationsServiceTT.class).create().get();
        service.onListenerConnected();
        service.onNotificationPosted(new android.service.notification.StatusBarNotification(MessengerPackages.WHATSAPP_PACKAGE, MessengerPackages.WHATSAPP_PACKAGE,
                7, null, 0, 0, notification, android.os.Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(HCMessageReplyController.class.getSimpleName()));
        RecyclerView list = Screens.find(host, R.id.notification_list);
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.shot(host, "message_list");
    }

    /** The last message answered with a template: the message list closes, "Message sent" shows, and after it the dashboard. */
    @Test
    public void answeringTheLastMessageShowsTheSuccessScreenThenTheDashboard() throws Exception
    {
        host.getSupportFragmentManager().popBackStackImmediate();
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.PendingIntent reply = android.app.PendingIntent.getBroadcast(app, 0, new Intent("reply"), android.app.PendingIntent.FLAG_MUTABLE);
        android.app.Notification notification = new android.support.v4.app.NotificationCompat.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Ann").setContentText("Coming?")
                .extend(new android.support.v4.app.NotificationCompat.WearableExtender().addAction(new android.support.v4.app.NotificationCompat.Action.Builder(0, "Reply", reply)
                        .addRemoteInput(new android.support.v4.app.RemoteInput.Builder("text").build()).build())).build();
        HCNotificationsServiceTT service = org.robolectric.Robolectric.buildService(HCNotificationsServiceTT.class).create().get();
        service.onListenerConnected();
        service.onNotificationPosted(new android.service.notification.StatusBarNotification(MessengerPackages.WHATSAPP_PACKAGE, MessengerPackages.WHATSAPP_PACKAGE,
                8, null, 0, 0, notification, android.os.Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Screens.find(host, R.id.button_reply_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapPattern(1);

        assertEquals("reply", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.controller_container) instanceof HCMessagesSuccessController);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }
}
