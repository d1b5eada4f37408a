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
        // The sessions started here are not handed to later tests
        BrirotoService.session = null;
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
    public void ticketBecomesReadyAndStartingAgainExpiresIt() throws Exception {
        LocationShareHelper helper = startHelper(server.start(0));
        waitFor(() -> ready[0]);
        Assert.assertTrue(helper.hasTicket());
        Assert.assertTrue(helper.getStatusText(), helper.getStatusText().matches(".*http://127.0.0.1:\\d+/\\d+"));
        Assert.assertFalse(missing[0]);

        // Starting again while the ticket is live stops sharing: the ticket expires
        helper.start();
        waitFor(() -> missing[0]);
        Assert.assertFalse(helper.hasTicket());
        Assert.assertEquals("", helper.getStatusText());
    }

    @Test
    public void withTheServerDownThereIsNoTicket() throws Exception {
        String address = server.start(0);
        server.stop();
        LocationShareHelper helper = startHelper(address);
        waitFor(() -> missing[0], 30000);
        Assert.assertTrue(missing[0]);
        Assert.assertFalse(helper.hasTicket());
        Assert.assertFalse(ready[0]);
    }

    @Test
    public void aSecondDeviceViewingTheTicketSeesTheLocationPosted() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String address = server.start(0);
        LocationShareHelper helper = startHelper(address);
        waitFor(() -> ready[0]);
        String link = helper.getStatusText();
        String code = link.substring(link.lastIndexOf('/') + 1);

        // The second device views the ticket, and the first one posts its fixes while it is viewed
        BrirotoSession watcher = device(address, "watcher");
        watcher.decodeInviteWith(code, 0, null);
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; server.getLocationCount() == 0 && System.currentTimeMillis() < end; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(55.75);
            fix.setLongitude(37.61 + i * 0.001);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            Shadows.shadowOf(locationManager).simulateLocation(fix);
            waitFor(() -> false, 1000);
        }

        // A device that views the ticket now sees the location posted
        BrirotoSession viewer = device(address, "viewer");
        viewer.decodeInviteWith(code, 0, null);
        waitFor(() -> lastSeen(viewer) != null);
        Assert.assertNotNull(lastSeen(viewer));
        Assert.assertEquals(55.75, lastSeen(viewer).getLatitude(), 1e-6);
        Assert.assertEquals(37.61, lastSeen(viewer).getLongitude(), 0.1);
        viewer.stop();
        watcher.stop();
    }

    // Another device: a session of its own, in storage of its own, against the same server
    private static BrirotoSession device(String address, String name) {
        BrirotoService.session = null;
        BrirotoSession device = (BrirotoSession) ApiFactory.createBrirotoWithId(RuntimeEnvironment.getApplication(), address.substring("http://".length()), name, name);
        device.setSecure(false);
        device.start();
        device.getCount(true);
        waitFor(device::isLoggedIn);
        return device;
    }

    // The last location of the tickets that the viewer follows
    private static com.briroto.android.core.Location lastSeen(BrirotoSession viewer) {
        com.briroto.android.core.Location last = null;
        for (Arrival arrival : viewer.getSession().getArrivals()) {
            for (Ticket ticket : arrival.getTickets()) {
                for (com.briroto.android.core.Location location : (ticket.getTrack() == null) ? Collections.<com.briroto.android.core.Location>emptyList() : ticket.getTrack().getLocations()) {
                    last = location;
                }
            }
        }
        return last;
    }
}
