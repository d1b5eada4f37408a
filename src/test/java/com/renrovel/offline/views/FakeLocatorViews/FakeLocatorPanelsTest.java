package com.renrovel.offline.views.FakeLocatorViews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrovel.cast.android.R;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import objc.HWDatabase.jni.Databases;
import objc.HWGeoCore.jni.AndroidLocationProvider;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoManualLocationProvider;
import objc.HWGeoCore.jni.HWGeoTrackLocationProvider;
import objc.HWGo.Geo.jni.GeoRouteSearch;
import objc.HWGo.Geo.jni.Geos;
import objc.HWGo.Models.jni.Route;

@RunWith(RobolectricTestRunner.class)
public class FakeLocatorPanelsTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final HWGeoLocator locator = new HWGeoLocator();

    @Test
    public void manualPanelStepsTheLocatorOnTheChosenCourse()
    {
        FakeLocatorManualPanel panel = new FakeLocatorManualPanel(activity);
        panel.start(locator, activity);
        panel.findViewById(R.id.manual_panel_right_button).performClick();
        panel.findViewById(R.id.manual_panel_step_button).performClick();
        Assert.assertEquals(90, locator.getCurrentLocation().getBearing(), 0.1);
        Assert.assertTrue(panel.findViewById(R.id.manual_panel_step_button).isSelected());

        panel.findViewById(R.id.manual_panel_down_left_button).performClick();
        panel.findViewById(R.id.manual_panel_step_button).performClick();
        Assert.assertEquals(225, locator.getCurrentLocation().getBearing(), 0.1);
        Assert.assertFalse(panel.findViewById(R.id.manual_panel_right_button).isSelected());
    }

    @Test
    public void manualPanelKeepsThePositionWhenAnEntryIsNotANumber()
    {
        FakeLocatorManualPanel panel = new FakeLocatorManualPanel(activity);
        panel.start(locator, activity);
        panel.findViewById(R.id.manual_panel_step_button).performClick();
        enter(panel, R.id.manual_panel_set_lat_button, "55.5");
        enter(panel, R.id.manual_panel_set_lat_button, "");
        enter(panel, R.id.manual_panel_set_lon_button, "37.5");
        enter(panel, R.id.manual_panel_set_lon_button, "");
        panel.findViewById(R.id.manual_panel_step_button).performClick();
        Assert.assertEquals(55.5, locator.getCurrentLocation().getLatitude(), 1e-9);
        Assert.assertEquals(37.5, locator.getCurrentLocation().getLongitude(), 1e-9);
    }

    /** A track panel started on a two-point route. */
    private FakeLocatorTrackPanel trackPanel()
    {
        GeoRouteSearch search = new GeoRouteSearch();
        search.setStartLocation(point(55.0, 37.0));
        search.setFinishLocation(point(55.01, 37.0));
        List<Route> routes = new ArrayList<>();
        Geos.helper(Databases.open(1)).findRoutesForSearch(search, (found, error) -> routes.addAll(found));
        HWGeoTrackLocationProvider.getInstance().setTrack(routes.get(0));

        FakeLocatorTrackPanel panel = new FakeLocatorTrackPanel(activity);
        panel.start(locator, activity);
        return panel;
    }

    @Test
    public void trackPanelPlaysTheTrackAlongItsPoints()
    {
        FakeLocatorTrackPanel panel = trackPanel();
        TextView label = panel.findViewById(R.id.locations_info_label);
        Assert.assertEquals("0/2", label.getText().toString());

        panel.findViewById(R.id.track_panel_play_button).performClick();
        Assert.assertEquals(55.0, locator.getCurrentLocation().getLatitude(), 1e-6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Assert.assertEquals(55.01, locator.getCurrentLocation().getLatitude(), 1e-6);
        // The label and seek bar follow the provider's index as each fix arrives.
        Assert.assertEquals("1/2", label.getText().toString());
        Assert.assertEquals(1, ((SeekBar) panel.findViewById(R.id.track_panel_seekbar)).getProgress());
    }

    @Test
    public void trackPanelKeepsTheIndexWhenTheEntryIsNotANumber()
    {
        FakeLocatorTrackPanel panel = trackPanel();
        enter(panel, R.id.track_panel_select_button, "1");
        enter(panel, R.id.track_panel_select_button, "");
        Assert.assertEquals(1, HWGeoTrackLocationProvider.getInstance().getActiveTrackLocationsCurrentIndex());
    }

    @Test
    public void theConsoleOpensThePanelOfTheLocatorsProviderAndSwitchesToReal()
    {
        HWGeoManualLocationProvider manual = new HWGeoManualLocationProvider();
        locator.setLocationProvider(manual);
        manual.setLatitude(55.5);
        manual.nextEmulation();
        FakeLocatorView console = new FakeLocatorView(activity, locator);
        View consoleView = console.getManualPanelLayout().getRootView();
        console.show();
        Assert.assertEquals(View.VISIBLE, console.getManualPanelLayout().getVisibility());
        Assert.assertTrue(((TextView) consoleView.findViewById(R.id.location_text)).getText().toString().startsWith("Lat: 55.5"));

        // The splash shares the device's provider.
        AndroidLocationProvider.setSharedInstance(new AndroidLocationProvider(activity));
        consoleView.findViewById(R.id.real_panel_button).performClick();
        Assert.assertSame(AndroidLocationProvider.getSharedInstance(), locator.getLocationProvider());
        Assert.assertEquals(View.GONE, console.getManualPanelLayout().getVisibility());
    }

    /** Opens the panel's input dialog with the button, types the text and confirms it. */
    private static void enter(View panel, int button, String text)
    {
        panel.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location point(double lat, double lon)
    {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
