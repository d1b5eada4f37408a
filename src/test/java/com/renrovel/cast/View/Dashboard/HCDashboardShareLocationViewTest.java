package com.renrovel.cast.View.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.server.SharingServer;
import com.renrovel.cast.BLL.ShareLocation.LocationShareHelper;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashControllerTest;
import com.renrovel.cast.Controllers.Screens;
import com.renrovel.cast.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The location share page starts sharing on a tap and then shows the link and a stop button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HCDashboardShareLocationViewTest
{
    private final SharingServer server = new SharingServer();

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void tapSharesTheLocationAndShowsTheLink() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocationShareHelper.SERVER_ADDRESS_KEY, server.start(0)).commit();
        HCSplashControllerTest.launchSplash();
        LocationShareHelper helper = (LocationShareHelper) HCApplication.instance.getDataContext().get("CommonDataContextKeyHCGlypmseShareHelper");
        HCCoreAppActivity host = Screens.host();
        HCDashboardShareLocationView page = HCDashboardSummaryViewTest.page(host, HCDashboardShareLocationView.class);

        Button share = page.findViewById(R.id.share_location_button);
        share.performClick();
        for (long end = System.currentTimeMillis() + 15000; !helper.hasTicket() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.hasTicket());
        assertEquals(host.getString(R.string.briroto_stop_sharing), share.getText().toString());
        assertEquals(helper.getStatusText(), ((TextView) page.findViewById(R.id.glymps_link)).getText().toString());
        Screens.shot(host, "dashboard-share");
    }
}
