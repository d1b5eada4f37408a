package com.briroto.android.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Briroto;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.request.BrirotoSession;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest
{
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void stopService()
    {
        BrirotoService.session = null;
    }

    @Test
    public void groupInvitationIsPostedAndDismissed()
    {
        Briroto briroto = ApiFactory.createBriroto(context, "https://127.0.0.1/", "key");
        BrirotoService.session = (BrirotoSession) briroto;
        BrirotoService.startNotificationUi();
        ServiceController<BrirotoService> service = Robolectric.buildService(BrirotoService.class).create();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ((BrirotoSession) briroto).onEvent(briroto, 131074, 2, 5L);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        Assert.assertEquals(1, shown.size());
        Assert.assertEquals("A group invitation was received", Shadows.shadowOf(shown.get(0)).getContentTitle());

        ((BrirotoSession) briroto).onEvent(briroto, 131074, 2, 0L);
        Assert.assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        service.destroy();
    }
}
