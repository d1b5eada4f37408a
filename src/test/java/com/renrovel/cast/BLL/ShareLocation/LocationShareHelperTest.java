package com.renrovel.cast.BLL.ShareLocation;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.request.BrirotoSession;
import com.briroto.server.SharingServer;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import objc.HWCore.jni.HWDataContext;

@RunWith(RobolectricTestRunner.class)
public class LocationShareHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharingServer server = new SharingServer();
    private final boolean[] ready = new boolean[1];
    private final boolean[] missing = new boolean[1];

    @Before
    public void noRunningService() {
        // A session another test started would be handed out again by ApiFactory
        BrirotoService.session = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    private static void waitFor(BooleanSupplier condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper's clock follows the real one, so the SDK's timers come due
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    // The helper as the splash makes it, with the server address setting pointed at the given one
    private LocationShareHelper startHelper(String address) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocationShareHelper.SERVER_ADDRESS_KEY, address).commit();
        HWDataContext dataContext = new HWDataContext();
        dataContext.putObject("CommonDataContextKeyHCGlypmseShareHelper", new LocationShareHelper(app, dataContext));
        LocationShareHelper helper = (LocationShareHelper) dataContext.get("CommonDataContextKeyHCGlypmseShareHelper");
        helper.setListener(new LocationShareHelper.ShareListener() {
            @Override public void onTicketReady() { ready[0] = true; }
            @Override public void onTicketMissing() { missing[0] = true; }
        });
        helper.start();
        return helper;
    }

    @Test
    public void ticketBecomesReady() throws Exception {
        LocationShareHelper helper = startHelper(server.start(0));
        waitFor(() -> ready[0]);
        Assert.assertTrue(helper.hasTicket());
        Assert.assertTrue(helper.getStatusText(), helper.getStatusText().matches(".*http://127.0.0.1:\\d+/\\d+"));
        Assert.assertFalse(missing[0]);
    }

}
