package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.navigation.NavigationController;
import com.renrovel.cast.View.Navigation.HCRouteSelectorAndStartPanel;
import com.renrovel.cast.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWNavigation.jni.HWGeoNavigator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NavigationTest
{
    private HCCoreAppActivity host;

    /** The app started, the phone at a fix, and the quick menu's navigation opened. */
    @Before
    public void openNavigation() throws Exception
    {
        host = Screens.navigationAt(55.75, 37.62);
    }

    private void search(String text) throws Exception
    {
        Screens.find(host, R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = Screens.find(host, R.id.editText);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HCRouteSelectorAndStartPanel routes = Screens.find(host, R.id.pager_route_selector_layout);
        await(() -> routes.getRoutes() != null && !routes.getRoutes().isEmpty());
    }

    @Test
    public void aLatLonPointIsRoutedAndNavigatedWithGuidanceAndTripWidgets() throws Exception
    {
        search("55.76, 37.64");
        Screens.shot(host, "navigation_routes");

        Screens.find(host, R.id.b_start_navigation).performClick();
        RouteKeeper keeper = (RouteKeeper) host.getDataContext().get("CommonDataContextKeyRouteKeeper");
        await(keeper::hasCurrentRoute);
        HWGeoNavigator navigator = (HWGeoNavigator) host.getDataContext().get("CommonDataContextKeyGeoNavigator");
        GuidanceModule guidance = (GuidanceModule) navigator.getModule(GuidanceModule.ModuleKey);
        await(() -> guidance.getDistanceToNextGuidance() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, Screens.find(host, R.id.widgetsHorizontalLayout).getVisibility());
        Screens.shot(host, "navigation_guidance");
    }

    /** A user who leaves the navigation screen during a trip and comes back sees, on arrival, the search again. */
    @Test
    public void arrivalAfterLeavingAndReopeningNavigationShowsTheSearch() throws Exception
    {
        Screens.startTrip(host, "55.76, 37.64");
        RouteKeeper keeper = (RouteKeeper) host.getDataContext().get("CommonDataContextKeyRouteKeeper");
        host.showScreen(HCCoreAppActivity.Screen.MUSIC);
        shadowOf(Looper.getMainLooper()).idle();
        host.showScreen(HCCoreAppActivity.Screen.NAVIGATION);
        shadowOf(Looper.getMainLooper()).idle();

        Location arrived = new Location(LocationManager.GPS_PROVIDER);
        arrived.setLatitude(55.76);
        arrived.setLongitude(37.64);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(arrived);
        await(() -> !keeper.hasCurrentRoute());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, Screens.find(host, R.id.search_buttons).getVisibility());
    }

    /** An address saved in the database is found by its name and routed to. */
    @Test
    public void aSavedAddressIsFoundByNameAndRoutedTo() throws Exception
    {
        Screens.saveAddress(host, "Gorky Park", 55.73, 37.60, objc.HWCloud.Models.jni.CloudAddress.AddressTypeNone, objc.HWCloud.Models.jni.CloudAddress.AddressSubTypeSaved);
        search("Gorky");
        HCRouteSelectorAndStartPanel routes = Screens.find(host, R.id.pager_route_selector_layout);
        assertEquals(55.73, routes.getRoutes().get(0).getOriginalFinishLocation().getLatitude(), 1e-6);
    }

    /** With Waze chosen in the settings, the searched point is handed to Waze. */
    @Test
    public void aPointIsHandedToTheChosenNavigationApp() throws Exception
    {
        objc.HWSettings.jni.HWSettings settings = (objc.HWSettings.jni.HWSettings) host.getDataContext().get("Settings");
        settings.setString("SettingsKeyNavigationApp", "SettingsKeyNavigationAppWaze");
        settings.setBoolean("SettingsKeyNoNeedShowGuides", true);
        Screens.find(host, R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = Screens.find(host, R.id.editText);
        edit.setText("55.76, 37.64");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("waze://?ll=55.76,37.64&navigate=yes", shadowOf(host).getNextStartedActivity().getDataString());
    }

    /** Saved home and work addresses give the map their shortcuts; home is routed to with one tap. */
    @Test
    public void homeAndWorkShortcutsRouteToTheSavedAddresses() throws Exception
    {
        Screens.saveAddress(host, "Home", 55.70, 37.50, objc.HWCloud.Models.jni.CloudAddress.AddressTypeNone, objc.HWCloud.Models.jni.CloudAddress.AddressSubTypeHome);
        Screens.saveAddress(host, "Office", 55.78, 37.66, objc.HWCloud.Models.jni.CloudAddress.AddressTypeNone, objc.HWCloud.Models.jni.CloudAddress.AddressSubTypeWork);
        // The quick menu's navigation opens the screen afresh.
        host.showScreen(HCCoreAppActivity.Screen.NAVIGATION);
        shadowOf(Looper.getMainLooper()).idle();
        View home = Screens.find(host, R.id.navigation_home_btn);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.VISIBLE, Screens.find(host, R.id.navigation_work_btn).getVisibility());

        home.performClick();
        HCRouteSelectorAndStartPanel routes = Screens.find(host, R.id.pager_route_selector_layout);
        await(() -> routes.getRoutes() != null && !routes.getRoutes().isEmpty());
        assertEquals(55.70, routes.getRoutes().get(0).getOriginalFinishLocation().getLatitude(), 1e-6);
    }

    /** The presenter-driven navigation screen's search button opens the search. */
    @Test
    public void thePresenterScreensSearchButtonOpensTheSearch() throws Exception
    {
        NavigationController navigation = new NavigationController();
        navigation.attach(host, null);
        host.getSupportFragmentManager().beginTransaction().add(R.id.controller_container, navigation).commitNow();
        navigation.getView().findViewById(R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.find(host, R.id.editText));
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
