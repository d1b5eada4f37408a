package com.renrovel.cast.View.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashControllerTest;
import com.renrovel.cast.Controllers.Screens;
import com.renrovel.cast.View.Eco.EcoIndexView;
import com.renrovel.cast.android.R;
import com.renrovel.glass.views.speedo.views.LandmeterView;
import com.renrovel.glass.views.speedo.views.SpeedoView;
import com.renrovel.inspector.FuelCalculator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWCore.jni.HWDataContext;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Offline.jni.HWGeoRegion;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;
import objc.HWGo.Models.jni.UserManager;
import objc.HWSettings.jni.HWSettings;

/** Each dashboard page, on the host after the splash filled the data context, shows its data (target/screens/dashboard-*.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardPagesTest
{
    private Application context;
    private HWDataContext data;
    private ShadowLocationManager gps;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void startTheApp()
    {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // The weather service is a setting; no test reaches the real one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Weather.ServiceUrl", "http://127.0.0.1:9/weather").commit();
        HCSplashControllerTest.launchSplash();
        data = HCApplication.instance.getDataContext();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drive(double lat, float speed)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(8);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        idle();
    }

    /** Northwards at a steady 37.5 m/s, a fix every 37.5 m. */
    private void driveSteadily()
    {
        for (int s = 1; s <= 20; s++) {
            drive(50 + Math.toDegrees(37.5 * s / 6371000.0), 37.5f);
        }
    }

    @Test
    public void speedometersShowTheSpeedOfTheLastFix() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        HCDashboardArcSpeedometrView retro = HCDashboardSummaryViewTest.page(host, HCDashboardArcSpeedometrView.class);
        HCDashboardGreenSpeedometrView numeric = HCDashboardSummaryViewTest.page(host, HCDashboardGreenSpeedometrView.class);
        drive(50, 25f);
        // 25 m/s is 90 km/h.
        assertEquals("90", ((TextView) numeric.findViewById(R.id.green_speedometer)).getText().toString());
        assertEquals(90f, ((SpeedoView) retro.getChildAt(0)).getSpeed(), 0f);
        Screens.shot(host, "dashboard-numeric-speedometer");
        HCDashboardSummaryViewTest.page(host, HCDashboardArcSpeedometrView.class);
        Screens.shot(host, "dashboard-retro-speedometer");
    }

    @Test
    public void navigationHudShowsTheSpeedOfTheLastFix() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        HCDashboardGLView hud = HCDashboardSummaryViewTest.page(host, HCDashboardGLView.class);
        drive(50, 25f);
        TextView speed = hud.findViewById(R.id.external_speed_widget).findViewById(R.id.value);
        assertEquals("90", speed.getText().toString());
        Screens.shot(host, "dashboard-hud");
    }

    @Test
    public void fuelPageShowsTheCalculatorsConsumptionAndCost() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        HCDashboardFuelView page = HCDashboardSummaryViewTest.page(host, HCDashboardFuelView.class);
        driveSteadily();
        FuelCalculator fuel = (FuelCalculator) data.get("CommonDataContextKeyHWLabsFuelCalculator");
        assertTrue(fuel.getConsumption() > 0);
        assertEquals(String.format(Locale.ROOT, "%.2f", fuel.getConsumption()), ((TextView) page.findViewById(R.id.title_gas)).getText().toString());
        assertEquals(String.format(Locale.ROOT, "%.2f", fuel.getConvertedCost()), ((TextView) page.findViewById(R.id.title_cost)).getText().toString());
        Screens.shot(host, "dashboard-fuel");
    }

    /** Paged away (out of the pager's reach) and back, the fuel page follows the calculator again and the clock shows its content once. */
    @Test
    public void pagesPagedAwayAndBackFollowTheirDataAgain() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        HCDashboardSummaryViewTest.page(host, HCDashboardFuelView.class);
        HCDashboardSummaryViewTest.page(host, HCDashboardClockView.class);
        android.support.v4.view.ViewPager pager = host.findViewById(R.id.dashboard_pager);
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(0, false);
        idle();

        HCDashboardFuelView page = HCDashboardSummaryViewTest.page(host, HCDashboardFuelView.class);
        driveSteadily();
        FuelCalculator fuel = (FuelCalculator) data.get("CommonDataContextKeyHWLabsFuelCalculator");
        assertTrue(fuel.getConsumption() > 0);
        assertEquals(String.format(Locale.ROOT, "%.2f", fuel.getConsumption()), ((TextView) page.findViewById(R.id.title_gas)).getText().toString());
        assertEquals(1, HCDashboardSummaryViewTest.page(host, HCDashboardClockView.class).getChildCount());
    }

    @Test
    public void landmeterShowsPitchAndRollAgainstTheCalibratedZero() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        HCDashboardLandmeterView page = HCDashboardSummaryViewTest.page(host, HCDashboardLandmeterView.class);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 20f, -40f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-3f, 4f, 12f}).build());
        // Gravity (-3, 4, 12) over 13: pitch asin(-4/13), roll atan2(3, 12) turned round by the upright display.
        LandmeterView landmeter = (LandmeterView) page.getChildAt(0);
        assertEquals(-17.92f, landmeter.getOrientation().pitch, 0.01f);
        assertEquals(-14.04f, landmeter.getOrientation().roll, 0.01f);
        Screens.shot(host, "dashboard-landmeter");
    }

    @Test
    public void clockShowsTodaysDate() throws Exception
    {
        HCCoreAppActivity host = Screens.host();
        HCDashboardClockView page = HCDashboardSummaryViewTest.page(host, HCDashboardClockView.class);
        String date = ((TextView) page.findViewById(R.id.clock_date_view)).getText().toString();
        assertTrue(date, date.contains(", " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "  "));
        Screens.shot(host, "dashboard-clock");
    }

    /** The eco page is not one the host pages through; it is shown with the splash's data context. */
    @Test
    public void ecoPageShowsTheEcoIndexAndTheWeatherFromTheService() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather", exchange -> {
            byte[] body = "{\"weather\":[{\"\":800,\"icon\":\"01d\"}],\"main\":{\"temp\":21.4}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("Weather.ServiceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/weather").commit();
            // The user's profile holds the car the eco index is scored for.
            UserManager users = (UserManager) data.get("UserManager");
            users.getCurrentUser().getProperties().setValueForType(CloudUser.UserVehicleTypeCompact, CloudUser.UserPropTypeVehicleType);
            users.getCurrentUser().getProperties().setValueForType(CloudUser.UserEngineTypeGasoline, CloudUser.UserPropTypeEngineType);
            drive(50, 10f);
            HCCoreAppActivity host = Screens.host();
            HCDashboardEcoView page = new HCDashboardEcoView(host);
            page.setDataContext(data);
            page.setPageManager(host);
            ((ViewGroup) host.findViewById(android.R.id.content)).addView(page);
            idle();
            TextView temperature = page.findViewById(R.id.temp_tv);
            for (long end = System.currentTimeMillis() + 5000; !temperature.getText().toString().startsWith("21") && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            assertEquals("21°C", temperature.getText().toString());
            driveSteadily();
            // Compact petrol at 37.5 m/s: eco index 2.5, so the first two leaves light up.
            EcoIndexView leaves = page.findViewById(R.id.dashboard_eco_index_view);
            assertEquals(Color.parseColor("#9BF379"), ((TextView) leaves.getChildAt(1)).getCurrentTextColor());
            assertEquals(Color.GRAY, ((TextView) leaves.getChildAt(2)).getCurrentTextColor());
            Screens.shot(host, "dashboard-eco");
        } finally {
            server.stop(0);
        }
    }

    /** The map region where the car is, its archive downloaded, loads on the HUD page; its loading overlay then goes. */
    @Test
    public void hudsLoadingOverlayGoesOnceTheRegionIsLoaded() throws Exception
    {
        drive(50, 10f);
        HWOfflineSourceLoader loader = (HWOfflineSourceLoader) data.get(HWOfflineSourceLoader.CommonDataContextKey);
        List<HWGeoRegion> regions = new ArrayList<>();
        loader.findGeoRegionsAt(((HWGeoLocator) data.get(HWGeoLocator.CommonDataContextKeyGeoLocator)).getCurrentLocation(), (found, error) -> regions.addAll(found));
        File maps = new File(context.getFilesDir(), "maps");
        maps.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(maps, regions.get(0).getIdentifier().replace('/', '_') + ".zip")))) {
            zip.putNextEntry(new ZipEntry("tiles.map"));
            zip.write(new byte[2000]);
        }

        HCCoreAppActivity host = Screens.host();
        HCDashboardGLView hud = HCDashboardSummaryViewTest.page(host, HCDashboardGLView.class);
        for (int i = 0; i < 400 && !HCApplication.instance.mapSourceLoader.isLoaded(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(HCApplication.instance.mapSourceLoader.isLoaded());
        assertNull(hud.findViewById(R.id.v_progress_bar));
    }

    /** With a manual fuel price of 1.64 set, the next start's fuel page costs the drive's consumption at that price. */
    @Test
    public void fuelPageCostsTheDriveAtTheManualPrice() throws Exception
    {
        HWSettings settings = (HWSettings) data.get("Settings");
        settings.setString("SettingsKeyFuelCost", "SettingsKeyFuelCostManual");
        settings.setDouble("SettingsKeyFuelCostManualValue", 1.64);
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        HCDashboardFuelView page = HCDashboardSummaryViewTest.page(host, HCDashboardFuelView.class);
        driveSteadily();
        double consumption = ((FuelCalculator) HCApplication.instance.getDataContext().get(FuelCalculator.CONTEXT_KEY)).getConsumption();
        assertTrue(consumption > 0);
        assertEquals(String.format(Locale.ROOT, "%.2f", consumption * 1.64), ((TextView) page.findViewById(R.id.title_cost)).getText().toString());
    }

    /** With miles chosen, the next start's fuel page gives the drive's consumption in US gallons (3.78541 litres each). */
    @Test
    public void fuelPageInMilesShowsTheConsumptionInGallons() throws Exception
    {
        HWSettings settings = (HWSettings) data.get("Settings");
        settings.setInt("SettingsKeyGeoDistanceUnits", HWGeo.HWGeoDistanceSystemImperialWithFoots);
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        HCDashboardFuelView page = HCDashboardSummaryViewTest.page(host, HCDashboardFuelView.class);
        // The calculator counts fuel by the clock, so the drive takes some six seconds: a fix every 150 ms at 37.5 m/s.
        for (int s = 1; s <= 40; s++) {
            Thread.sleep(150);
            drive(50 + Math.toDegrees(5.625 * s / 6371000.0), 37.5f);
        }
        double litres = ((FuelCalculator) HCApplication.instance.getDataContext().get(FuelCalculator.CONTEXT_KEY)).getConsumption();
        assertTrue(String.valueOf(litres), litres > 0.02);
        assertEquals(String.format(Locale.ROOT, "%.2f", litres / 3.78541), ((TextView) page.findViewById(R.id.title_gas)).getText().toString());
    }
}
