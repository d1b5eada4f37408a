package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.renrovel.cast.Controllers.Contacts.ContactsController;
import com.renrovel.cast.Controllers.doubletapmenu.DoubleTapMenuController;
import com.renrovel.cast.View.Dashboard.HCDashboardArcSpeedometrView;
import com.renrovel.cast.View.Dashboard.HCDashboardClockView;
import com.renrovel.cast.View.Dashboard.HCDashboardFuelView;
import com.renrovel.cast.View.Dashboard.HCDashboardGLView;
import com.renrovel.cast.View.Dashboard.HCDashboardGreenSpeedometrView;
import com.renrovel.cast.View.Dashboard.HCDashboardLandmeterView;
import com.renrovel.cast.View.Dashboard.HCDashboardSummaryView;
import com.renrovel.cast.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
public class HCCoreAppActivityTest {

    @Test
    public void dashboardShowsTheShownPagesInTheSettingsOrderFromTheSavedPosition() {
        HCSplashControllerTest.launchSplash();
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        // The clock and the HUD swap places, the black screen and the share page (whose SDK session outlives
        // the test) are switched off; the rest keep the first run's order.
        settings.setBoolean("SettingsKeyDashboardBlackView", false);
        settings.setBoolean("SettingsKeyDashboardWidgetShare", false);
        settings.setInt("SettingsKeyDashboardWidgetTime_Position", 0);
        settings.setInt("SettingsKeyDashboardGlView_Position", 3);
        settings.setInt("SettingsKeyDashboardPosition", 1);

        HCCoreAppActivity host = Robolectric.buildActivity(HCCoreAppActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.dashboard_pager);
        assertEquals(1, pager.getCurrentItem());

        // Every page laid out, in page order from left to right.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        pages.sort((a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        List<Class<?>> classes = new ArrayList<>();
        for (View page : pages) {
            classes.add(page.getClass());
        }
        assertEquals(List.of(HCDashboardClockView.class, HCDashboardGLView.class,
                HCDashboardSummaryView.class, HCDashboardGreenSpeedometrView.class, HCDashboardArcSpeedometrView.class,
                HCDashboardFuelView.class, HCDashboardLandmeterView.class), classes);

        // Paging keeps the position for the next start.
        pager.setCurrentItem(0);
        assertEquals(0, settings.getPropertyRecord("SettingsKeyDashboardPosition").getIntValue());
    }

    @Test
    public void aDoubleTapOpensTheQuickMenuWhoseItemSwitchesTheScreen() {
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Robolectric.buildActivity(HCCoreAppActivity.class).setup().visible().get();

        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            host.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 100, 100, 0));
            SystemClock.sleep(50);
        }
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(DoubleTapMenuController.ACTION_SHOW));

        // Calls: the menu closes and the contacts screen opens over the dashboard.
        host.findViewById(R.id.btnCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(host.getSupportFragmentManager().findFragmentByTag(DoubleTapMenuController.ACTION_SHOW));
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.controller_container) instanceof ContactsController);

        // Dashboard: every screen over it closes.
        host.onAction(DoubleTapMenuController.ACTION_SHOW);
        host.findViewById(R.id.btnDashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.controller_container));
    }
}
