package com.renrovel.cast.View.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.hal.BrirotoService;
import com.briroto.server.SharingServer;
import com.renrovel.cast.BLL.ShareLocation.LocationShareHelper;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location share page starts sharing on a tap and then shows the link and a stop button. */
@RunWith(RobolectricTestRunner.class)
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
        BrirotoService.session = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocationShareHelper.SERVER_ADDRESS_KEY, server.start(0)).commit();
        LocationShareHelper helper = new LocationShareHelper(app, HCApplication.instance.getDataContext());
        HCApplication.instance.getDataContext().putObject("CommonDataContextKeyHCGlypmseShareHelper", helper);

        HCCoreAppActivity host = Robolectric.buildActivity(HCCoreAppActivity.class).setup().visible().get();
        HCDashboardShareLocationView page = new HCDashboardShareLocationView(host);
        page.setDataContext(HCApplication.instance.getDataContext());
        page.setPageManager(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(page);
        shadowOf(Looper.getMainLooper()).idle();

        Button share = page.findViewById(R.id.share_location_button);
        share.performClick();
        for (long end = System.currentTimeMillis() + 15000; !helper.hasTicket() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.hasTicket());
        assertEquals(host.getString(R.string.briroto_stop_sharing), share.getText().toString());
        assertEquals(helper.getStatusText(), ((TextView) page.findViewById(R.id.glymps_link)).getText().toString());
    }
}
