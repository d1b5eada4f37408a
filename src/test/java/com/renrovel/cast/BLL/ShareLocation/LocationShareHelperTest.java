package com.renrovel.cast.BLL.ShareLocation;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.briroto.android.hal.BrirotoService;
import com.briroto.server.SharingServer;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import objc.HWCore.jni.HWDataContext;

@RunWith(RobolectricTestRunner.class)
public class LocationShareHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharingServer server = new SharingServer();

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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void ticketBecomesReady() throws Exception {
        String address = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocationShareHelper.SERVER_ADDRESS_KEY, address).commit();
        HWDataContext dataContext = new HWDataContext();
        dataContext.putObject("CommonDataContextKeyHCGlypmseShareHelper", new LocationShareHelper(app, dataContext));
        LocationShareHelper helper = (LocationShareHelper) dataContext.get("CommonDataContextKeyHCGlypmseShareHelper");
        boolean[] ready = new boolean[1];
        helper.setListener(new LocationShareHelper.ShareListener() {
            @Override public void onTicketReady() { ready[0] = true; }
            @Override public void onTicketMissing() { }
        });
        helper.start();
        waitFor(() -> ready[0]);
        Assert.assertTrue(helper.hasTicket());
    }
}
