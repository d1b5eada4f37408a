package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Calls.PhoneProviders;
import com.renrovel.cast.Controllers.Contacts.ContactsController;
import com.renrovel.cast.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsControllerTest
{
    private ContactManager contactManager;

    @Before
    public void phoneContacts() throws Exception
    {
        HCSplashControllerTest.launchSplash();
        PhoneProviders.install();
        PhoneProviders.contact(1, "Bob Stone", "5552220002");
        PhoneProviders.contact(2, "Alice Hill", "5550001");
        HWDBManager dbManager = Databases.open(1);
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(dbManager);
        settings.reloadSettings(() -> {});
        contactManager = new ContactManager(dbManager, settings, RuntimeEnvironment.getApplication());
        HCApplication.instance.getDataContext().putObject(ContactManager.CONTACT_MANAGER_TAG, contactManager);
        for (long end = System.currentTimeMillis() + 5000; contactManager.getContacts().size() < 2 && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** The settings' favourites editor adds a contact; the dashboard's contacts show it, and a tap calls it. */
    @Test
    public void aFavouritePickedInTheEditorIsCalledFromTheContactsScreen() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        Screens.act(host, ContactsController.openFavoriteEditAction);
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob Stone", contactManager.getFavoriteContacts().get(0).name);
        Screens.act(host, ContactsController.ACTION_DISMISS);

        Screens.act(host, "HCDashboardSummaryController_StartContactsFromDash");
        Screens.shot(host, "contacts");
        list = host.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5552220002", call.getDataString());
    }
}
