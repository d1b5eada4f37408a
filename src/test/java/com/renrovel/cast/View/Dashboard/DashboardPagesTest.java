package com.renrovel.cast.View.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.cast.BLL.HCMapSourceLoaderService;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.libs.speedlimits.SpdDBManager;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.cast.View.Eco.EcoIndexView;
import com.renrovel.cast.android.R;
import com.renrovel.glass.common.orientation.OrientationTracker;
import com.renrovel.glass.views.speedo.views.LandmeterView;
import com.renrovel.glass.views.speedo.views.SpeedoView;
import com.renrovel.inspector.FuelCalculator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWDictionary;
import objc.HWGo.Offline.jni.FreeRideNavigatorModule;
import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWGo.Offline.jni.VoiceModule;
import objc.HWAudio.jni.AndroidAudioHelper;
import objc.HWLanguage.jni.HWLanguage;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWGeoCore.jni.AndroidLocationProvider;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWCloud.Models.jni.CloudUser;
import objc.HWGo.Models.jni.UserManager;
import objc.HWSettings.jni.HWSettings;

/** Each dashboard page, given the data context the splash fills, shows its data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardPagesTest
{
    private Application context;
    private HWDataContext data;
    private ShadowLocationManager gps;
    private HWGeoLocator locator;
    private Activity activity;
    private LinearLayout pages;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        data = HCApplication.instance.getDataContext();
        HWDBManager db = Databases.open(1);
        data.putObject("DBManager", db);
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(db);
        settings.reloadSettings(() -> {});
        settings.getPropertyRecord("SettingsKeyGeoDistanceUnits").setIntValue(HWGeo.HWGeoDistanceSystemMetrical);
        data.putObject("Settings", settings);
        UserManager users = new UserManager(data);
        // The user's profile holds the car the eco index is scored for.
        users.getCurrentUser().getProperties().setValueForType(CloudUser.UserVehicleTypeCompact, CloudUser.UserPropTypeVehicleType);
        users.getCurrentUser().getProperties().setValueForType(CloudUser.UserEngineTypeGasoline, CloudUser.UserPropTypeEngineType);
        data.putObject("UserManager", users);
        locator = new HWGeoLocator();
        locator.setLocationProvider(new AndroidLocationProvider(context));
        locator.start(HWGeoLocator.HWGeoLocatorServiceModeForNavigation, "traveling");
        data.putObject("CommonDataContextKeyGeoLocator", locator);
        // The weather service is a setting; no test reaches the real one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Weather.ServiceUrl", "http://127.0.0.1:9/weather").commit();
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        pages = new LinearLayout(activity);
        pages.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(pages);
    }

    /** Adds the page as the host does: data context first, then onto the screen. */
    private <T extends HCDashboardWidgetView> T show(T page)
    {
        page.setDataContext(data);
        pages.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        idle();
        return page;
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

    @Test
    public void speedometersShowTheSpeedOfTheLastFix()
    {
        HCDashboardGreenSpeedometrView numeric = show(new HCDashboardGreenSpeedometrView(activity));
        HCDashboardArcSpeedometrView retro = show(new HCDashboardArcSpeedometrView(activity));
        drive(50, 25f);
        // 25 m/s is 90 km/h.
        assertEquals("90", ((TextView) numeric.findViewById(R.id.green_speedometer)).getText().toString());
        assertEquals(90f, ((SpeedoView) retro.getChildAt(0)).getSpeed(), 0f);
    }

    @Test
    public void fuelPageShowsTheCalculatorsConsumptionAndCost()
    {
        FuelCalculator fuel = new FuelCalculator(locator, null, "Compact", "Gasoline", 1.6, 1);
        fuel.start();
        data.putObject("CommonDataContextKeyHWLabsFuelCalculator", fuel);
        HCDashboardFuelView page = show(new HCDashboardFuelView(activity));
        for (int s = 1; s <= 20; s++) {
            drive(50 + Math.toDegrees(37.5 * s / 6371000.0), 37.5f);
        }
        assertTrue(fuel.getConsumption() > 0);
        assertEquals(String.format(Locale.ROOT, "%.2f", fuel.getConsumption()), ((TextView) page.findViewById(R.id.title_gas)).getText().toString());
        assertEquals(String.format(Locale.ROOT, "%.2f", fuel.getConsumption() * 1.6), ((TextView) page.findViewById(R.id.title_cost)).getText().toString());
    }

    @Test
    public void landmeterShowsPitchAndRollAgainstTheCalibratedZero()
    {
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        data.putObject("Landmeter_CommonDataContextKey", new OrientationTracker(context, new com.renrovel.glass.common.settings.SettingsStore(context)));
        HCDashboardLandmeterView page = show(new HCDashboardLandmeterView(activity));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 20f, -40f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-3f, 4f, 12f}).build());
        LandmeterView landmeter = (LandmeterView) page.getChildAt(0);
        assertEquals(-17.92f, landmeter.getOrientation().pitch, 0.01f);
        assertEquals(-14.04f, landmeter.getOrientation().roll, 0.01f);
    }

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
            drive(50, 10f);
            HCDashboardEcoView page = show(new HCDashboardEcoView(activity));
            TextView temperature = page.findViewById(R.id.temp_tv);
            for (long end = System.currentTimeMillis() + 5000; !temperature.getText().toString().startsWith("21") && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            assertEquals("21°C", temperature.getText().toString());
            for (int s = 1; s <= 20; s++) {
                drive(50 + Math.toDegrees(37.5 * s / 6371000.0), 37.5f);
            }
            // Compact petrol at 37.5 m/s: eco index 2.5, so the first two leaves light up.
            EcoIndexView leaves = page.findViewById(R.id.dashboard_eco_index_view);
            assertEquals(Color.parseColor("#9BF379"), ((TextView) leaves.getChildAt(1)).getCurrentTextColor());
            assertEquals(Color.GRAY, ((TextView) leaves.getChildAt(2)).getCurrentTextColor());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void clockShowsTodaysDate()
    {
        HCDashboardClockView page = show(new HCDashboardClockView(activity, null));
        String date = ((TextView) page.findViewById(R.id.clock_date_view)).getText().toString();
        assertTrue(date, date.contains(", " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "  "));
    }

    /** Draws the pages side by side into target/dashboard.png, to be looked at. */
    @Test
    public void pagesDrawIntoAPicture() throws Exception
    {
        data.putObject("CommonDataContextKeyHWLabsFuelCalculator", new FuelCalculator(locator, null, "Compact", "Gasoline", 1.6, 1));
        data.putObject("Landmeter_CommonDataContextKey", new OrientationTracker(context, new com.renrovel.glass.common.settings.SettingsStore(context)));
        pages.setOrientation(LinearLayout.HORIZONTAL);
        HCDashboardWidgetView[] all = {new HCDashboardGreenSpeedometrView(activity), new HCDashboardArcSpeedometrView(activity),
                new HCDashboardFuelView(activity), new HCDashboardLandmeterView(activity), new HCDashboardEcoView(activity),
                new HCDashboardClockView(activity, null), new HCDashboardBlackScreen(activity)};
        for (HCDashboardWidgetView page : all) {
            page.setDataContext(data);
            pages.addView(page, new LinearLayout.LayoutParams(300, 400));
        }
        drive(50, 25f);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(300 * all.length, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300 * all.length, 400);
        Bitmap picture = Bitmap.createBitmap(300 * all.length, 400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/dashboard.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < picture.getWidth(); x += 5) {
            for (int y = 0; y < picture.getHeight(); y += 5) {
                colours.add(picture.getPixel(x, y));
            }
        }
        assertTrue(colours.size() > 20);
    }

    @Test
    public void navigationHudShowsTheSpeedOfTheLastFix() throws Exception
    {
        SpdDBManager speedLimits = new SpdDBManager(context, "sdata.db", "YOUR_APP_ID");
        speedLimits.openDatabase();
        HWOfflineSourceLoader maps = new HWOfflineSourceLoader(3, context, "YOUR_APP_ID", speedLimits);
        data.putObject(HWOfflineSourceLoader.CommonDataContextKey, maps);
        HCMapSourceLoaderService mapLoader = Robolectric.buildService(HCMapSourceLoaderService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, HCMapSourceLoaderService.class), mapLoader.onBind(null));
        HCApplication.instance.bindMapSourceLoader();
        idle();
        HWGeoNavigator navigator = new HWGeoNavigator(locator);
        navigator.addModule(new SpeedInfoNavigatorModule(speedLimits, navigator), SpeedInfoNavigatorModule.MODULE_KEY);
        navigator.addModule(new FreeRideNavigatorModule(), "FreeRideNavigatorModule");
        navigator.addModule(new GuidanceModule(navigator), "GuidanceModule");
        navigator.addModule(new TripInfoGeoNavigationModule(new HWDictionary()), TripInfoGeoNavigationModule.ModuleKey);
        navigator.addModule(new VoiceModule(new AndroidAudioHelper(context, HWLanguage.getEnglishLanguage())), "VoiceModule");
        navigator.startNavigation();
        data.putObject("CommonDataContextKeyGeoNavigator", navigator);

        HCDashboardGLView page = show(new HCDashboardGLView(activity));
        drive(50, 25f);
        TextView speed = page.findViewById(R.id.external_speed_widget).findViewById(R.id.value);
        assertEquals("90", speed.getText().toString());
        save(page, "target/dashboard-hud.png");
    }

    private static void save(View view, String file) throws Exception
    {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
