package com.renrovel.cast.View.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovel.cast.BLL.Calls.PhoneProviders;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashControllerTest;
import com.renrovel.cast.Controllers.Screens;
import com.renrovel.cast.android.R;
import com.renrovel.offline.views.CustomViews.UITurnView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCore.jni.HWDataContext;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.UserManager;

/** The summary page offers the trip home or to work, by the time of day, and the last call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HCDashboardSummaryViewTest
{
    /** The host's dashboard page of the given class, with every page laid out. */
    public static <T extends View> T page(HCCoreAppActivity host, Class<T> type)
    {
        ViewPager pager = host.findViewById(R.id.dashboard_pager);
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                // Paged to, as a swipe would, and its scene transitions run their course.
                pager.setCurrentItem(pager.getChildAt(i).getLeft() / 480, false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not on the dashboard");
    }

    @Test
    public void summaryOffersHomeOrWorkAndTheLastCall() throws Exception
    {
        PhoneProviders.install();
        PhoneProviders.contact(1, "Alice Hill", "5550001");
        PhoneProviders.call("5550001", "Alice Hill", 1000, CallLog.Calls.INCOMING_TYPE);
        HCSplashControllerTest.launchSplash();
        HWDataContext data = HCApplication.instance.getDataContext();
        AddressUtil addresses = (AddressUtil) data.get("AddressUtil");
        int user = ((UserManager) data.get("UserManager")).getCurrentUser().getLocalID();
        for (String[] place : new String[][] {{"Home", CloudAddress.AddressSubTypeHome}, {"Office", CloudAddress.AddressSubTypeWork}}) {
            Address address = new Address();
            address.getProperties().setValueForType(place[0], CloudAddress.AddressPropTypePlaceName);
            address.setSubType(place[1]);
            addresses.saveAndCheckAddress(address, user, () -> {});
        }

        HCCoreAppActivity host = Screens.host();
        HCDashboardSummaryView summary = page(host, HCDashboardSummaryView.class);

        boolean morning = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        assertEquals(host.getString(morning ? R.string.title_navigation_work : R.string.title_navigation_home),
                ((TextView) summary.findViewById(R.id.tv_map_target_name)).getText().toString());
        assertEquals(morning ? "Office" : "Home", ((TextView) summary.findViewById(R.id.tv_route_description)).getText().toString());
        assertEquals("Alice Hill", ((TextView) summary.findViewById(R.id.tv_contact_name)).getText().toString());
        Screens.shot(host, "dashboard-summary");
    }

    /** During a trip started on the navigation screen, the summary's navigation block opens the trip's panel. */
    @Test
    public void navigationOnTheSummaryDuringATripOpensTheTrip() throws Exception
    {
        HCCoreAppActivity host = Screens.navigationAt(55.75, 37.62);
        Screens.startTrip(host, "55.76, 37.64");

        host.showScreen(HCCoreAppActivity.Screen.DASHBOARD);
        shadowOf(Looper.getMainLooper()).idle();
        HCDashboardSummaryView summary = page(host, HCDashboardSummaryView.class);
        summary.findViewById(R.id.nav_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(summary.findViewById(R.id.external_guidance_widget));

        // A left U-turn that is drawn again with no new angle stays on the left.
        UITurnView turn = summary.findViewById(R.id.turnView);
        turn.setDegree(-170);
        assertTrue(Screens.drawn(turn).sameAs(Screens.drawn(turn)));
    }

    /** Routes found on the navigation screen show their figures on the summary, whose start button starts the best one. */
    @Test
    public void aRouteFoundOnTheNavigationScreenIsStartedFromTheSummary() throws Exception
    {
        HCCoreAppActivity host = Screens.navigationAt(55.75, 37.62);
        Screens.find(host, R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = Screens.find(host, R.id.editText);
        edit.setText("55.76, 37.64");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RouteKeeper keeper = (RouteKeeper) host.getDataContext().get("CommonDataContextKeyRouteKeeper");
        for (int i = 0; i < 200 && keeper.getRoutes().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        host.showScreen(HCCoreAppActivity.Screen.DASHBOARD);
        shadowOf(Looper.getMainLooper()).idle();
        HCDashboardSummaryView summary = page(host, HCDashboardSummaryView.class);
        assertFalse(((TextView) summary.findViewById(R.id.distance)).getText().toString().isEmpty());
        summary.findViewById(R.id.b_start_navigation).performClick();
        assertSame(keeper.getRoutes().get(0), keeper.getCurrentRoute());
    }
}
