package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Calls.PhoneProviders;
import com.renrovel.cast.Controllers.Contacts.ContactsController;
import com.renrovel.cast.View.Contacts.AccountViewHolder;
import com.renrovel.cast.View.Settings.holders.ContactsHolder;
import com.renrovel.cast.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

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

    /** The settings' favourites, picked in the editor opened from them: back in the settings, the first tile dragged onto the second swaps them in the saved order. */
    @Test
    public void aFavouriteDraggedInTheSettingsAfterTheEditorChangesTheSavedOrder() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        host.findViewById(R.id.settings_wheel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.row(Screens.find(host, R.id.settings_elements_list), ContactsHolder.class).findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView editor = Screens.find(host, R.id.recycler_view);
        editor.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.act(host, ContactsController.ACTION_DISMISS);
        String first = contactManager.getFavoriteContacts().get(0).getPhone();
        String second = contactManager.getFavoriteContacts().get(1).getPhone();

        RecyclerView tiles = Screens.row(Screens.find(host, R.id.settings_elements_list), ContactsHolder.class).findViewById(R.id.recycler_view);
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(tiles.getItemDecorationAt(0), "mCallback");
        drag.onMove(tiles, tiles.findViewHolderForAdapterPosition(0), tiles.findViewHolderForAdapterPosition(1));

        List<String> saved = new ArrayList<>();
        contactManager.queryContactUsage(phones -> phones.forEach(phone -> saved.add((String) phone.get("phone"))));
        assertEquals(List.of(second, first), saved);
    }

    /** Shown in an account row, however often, a contact with no photo stays marked as having no icon. */
    @Test
    public void aContactWithoutPhotoKeepsNoIconWhenShownInAnAccountRow()
    {
        Context context = RuntimeEnvironment.getApplication();
        RelativeLayout row = new RelativeLayout(context);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.account_icon_view);
        row.addView(icon);
        for (int id : new int[] {R.id.account_name, R.id.account_addition_info, R.id.account_name_short}) {
            TextView text = new TextView(context);
            text.setId(id);
            row.addView(text);
        }
        AccountViewHolder holder = new AccountViewHolder(row);
        CallContact contact = contactManager.getContacts().get(0);
        for (int i = 0; i < 20; i++)
            holder.bind(context, contact);
        assertFalse(contact.hasIcon());
    }
}
