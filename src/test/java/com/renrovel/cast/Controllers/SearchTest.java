package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.renrovel.cast.View.Navigation.HCRouteSelectorAndStartPanel;
import com.renrovel.cast.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import objc.HWCloud.Models.jni.CloudAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchTest
{
    /** Places -> Cafe lists the saved cafes, nearest first; the one picked is routed to on the map. */
    @Test
    public void aCafeFoundByCategoryIsRoutedTo() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        Screens.saveAddress(host, "Far Cafe", 55.80, 37.70, CloudAddress.AddressTypeFood, CloudAddress.AddressSubTypeSaved);
        Screens.saveAddress(host, "Near Cafe", 55.76, 37.63, CloudAddress.AddressTypeFood, CloudAddress.AddressSubTypeSaved);
        Screens.act(host, "HCDashboardSummaryController_StartNavigationFromDash");
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Screens.find(host, R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) Screens.find(host, R.id.searchcontroller_pager)).getTabAt(1).select();
        RecyclerView categories = Screens.find(host, R.id.geocoder_element);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.shot(host, "search");
        Screens.tap(categories.findViewHolderForAdapterPosition(3).itemView);

        RecyclerView results = Screens.find(host, R.id.geocoder_poi_search_result);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("1.3 km", ((android.widget.TextView) results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.poi_result_distance)).getText().toString());
        Screens.shot(host, "search_poi");
        Screens.tap(results.findViewHolderForAdapterPosition(1).itemView);

        HCRouteSelectorAndStartPanel routes = Screens.find(host, R.id.pager_route_selector_layout);
        for (int i = 0; i < 100 && (routes.getRoutes() == null || routes.getRoutes().isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, routes.getRoutes().size());
        Location finish = routes.getRoutes().get(0).getOriginalFinishLocation();
        assertEquals(55.76, finish.getLatitude(), 1e-6);
    }

    /** A search by category, from the start, reaches the analytics sinks the application registered (Flurry's keeps it). */
    @Test
    public void aSearchByCategoryReachesTheAnalytics() throws Exception
    {
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        Screens.act(host, "HCDashboardSummaryController_StartNavigationFromDash");
        Screens.find(host, R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing searched yet: the search opens on its places.
        RecyclerView categories = Screens.find(host, R.id.geocoder_element);
        FlurryAgent.events.clear();

        Screens.tap(categories.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(1, FlurryAgent.events.size());
        assertEquals("search_by_poi", FlurryAgent.events.get(0).getKey());
    }
}
