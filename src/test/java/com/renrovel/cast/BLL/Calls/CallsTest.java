package com.renrovel.cast.BLL.Calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.renrovel.cast.Controllers.Calls.HCCallProcessingController;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
public class CallsTest
{
    private ContactManager contactManager;
    private HWSettings settings;

    /** The phone holds two contacts and three calls; the splash builds the manager over them. */
    @Before
    public void loadContacts() throws Exception
    {
        PhoneProviders.install();
        PhoneProviders.contact(1, "Bob Stone", "(555) 222-0002");
        PhoneProviders.contact(2, "Alice Hill", "5550001");
        PhoneProviders.call("5550001", "Alice Hill", 1000, CallLog.Calls.INCOMING_TYPE);
        PhoneProviders.call("5550001", "Alice Hill", 2000, CallLog.Calls.MISSED_TYPE);
        PhoneProviders.call("5552220002", "Bob Stone", 3000, CallLog.Calls.OUTGOING_TYPE);
        HWDBManager dbManager = Databases.open(1);
        settings = new HWSettings(1);
        settings.handleDatabase(dbManager);
        settings.reloadSettings(() -> {});
        contactManager = new ContactManager(dbManager, settings, RuntimeEnvironment.getApplication());
        HCApplication.instance.getDataContext().putObject(ContactManager.CONTACT_MANAGER_TAG, contactManager);
        for (long end = System.currentTimeMillis() + 5000; contactManager.getContacts().size() < 2 && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactsFavouritesAndRecentCallsComeFromThePhone()
    {
        assertEquals(Arrays.asList("Alice Hill", "Bob Stone"), names(contactManager.getContacts()));
        assertEquals("5552220002", contactManager.getContacts().get(1).getPhone());

        List<CallLogEntry> recent = contactManager.getRecentCalls();
        assertEquals(2, recent.size());
        assertEquals("Bob Stone", recent.get(0).getContact().name);
        // Alice's two calls in a row count once, as the newer one.
        assertEquals("5550001", recent.get(1).getContact().getPhone());
        assertEquals(CallLog.Calls.MISSED_TYPE, recent.get(1).getCallType());

        contactManager.saveFavoriteContacts(Arrays.asList(contactManager.getContacts().get(1)));
        assertEquals(Arrays.asList("Bob Stone"), names(contactManager.getFavoriteContacts()));
    }

    @Test
    public void favouritesKeepTheOrderTheDriverSetsAndAutoOrderStartsFromItThenFollowsUsage()
    {
        List<CallContact> alice = contactManager.getContacts().subList(0, 1);
        contactManager.saveFavoriteContacts(contactManager.getContacts());
        java.util.Collections.swap(contactManager.getFavoriteContacts(), 0, 1);
        contactManager.onOrderChanged(0, 1);
        assertEquals(Arrays.asList("5552220002", "5550001"), favouritePhones());

        settings.setBoolean("SettingsKeyContactsAutoOrder", true);
        contactManager.enableAutoOrder(() -> {});
        assertEquals(Arrays.asList("5552220002", "5550001"), favouritePhones());
        // Saving the favourites again, as the contacts screen does, keeps each phone once.
        contactManager.saveFavoriteContacts(contactManager.getFavoriteContacts());
        assertEquals(Arrays.asList("5552220002", "5550001"), favouritePhones());
        contactManager.incrementUsage(alice.get(0));
        contactManager.incrementUsage(alice.get(0));
        assertEquals(Arrays.asList("5550001", "5552220002"), favouritePhones());
    }

    private List<Object> favouritePhones()
    {
        List<Object> phones = new java.util.ArrayList<>();
        contactManager.queryContactUsage(rows -> rows.forEach(row -> phones.add(row.get("phone"))));
        return phones;
    }

    @Test
    public void anIncomingCallOverTheAppOpensTheCallScreenWithTheCaller()
    {
        Application app = appListeningForCalls();

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HCCallProcessingController.class.getName(), intent.getComponent().getClassName());
        assertEquals("5550001", intent.getStringExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER));
        HCCallProcessingController screen = Robolectric.buildActivity(HCCallProcessingController.class, intent).setup().get();
        assertEquals("Alice Hill", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aCallerWhoHangsUpBeforeTheCallScreenIsDueOpensNoCallScreen()
    {
        Application app = appListeningForCalls();

        // The phone rings, and the caller hangs up half a second later
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The app in the foreground, its call receiver listening to the phone's state. */
    private static Application appListeningForCalls()
    {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HCCallReceiver.appInForeground);
        return app;
    }

    private static List<String> names(List<CallContact> contacts)
    {
        return contacts.stream().map(c -> c.name).collect(java.util.stream.Collectors.toList());
    }
}
