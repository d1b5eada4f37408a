package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrovio.lejaproject.LejaProjectManager;
import com.lanrovio.lejaproject.ProjectionReset;
import com.lanrovio.lejaproject.UsbHud;

import com.renrovel.cast.Controllers.update.UpdateCastController;
import com.renrovel.cast.View.Settings.holders.BrightnessHolder;
import com.renrovel.cast.View.Settings.holders.ExternalScreenHolder;
import com.renrovel.cast.View.Settings.holders.MeasureTypeHolder;
import com.renrovel.cast.View.Settings.holders.NavigationAppHolder;
import com.renrovel.cast.View.Settings.holders.VehicleTypeHolder;
import com.renrovel.cast.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import objc.HWGeoCore.jni.HWGeo;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsTest
{
    /** The settings wheel opens the rows: miles, an SUV, Waze as the navigation app, and the HUD's upgrade. */
    @Test
    public void settingsRowsChangeTheUnitsAndNavigationAppAndOpenTheFirmwareUpdate() throws Exception
    {
        HCSplashControllerTest.launchSplash();
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(waze);
        HCCoreAppActivity host = Screens.host();
        HWSettings settings = (HWSettings) host.getDataContext().get("Settings");

        host.findViewById(R.id.settings_wheel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rows = Screens.find(host, R.id.settings_elements_list);
        Screens.shot(host, "settings");
        Screens.row(rows, MeasureTypeHolder.class).findViewById(R.id.mph_button).performClick();
        assertEquals(HWGeo.HWGeoDistanceSystemImperialWithFoots, settings.getPropertyRecord("SettingsKeyGeoDistanceUnits").getIntValue());
        Screens.row(rows, VehicleTypeHolder.class).findViewById(R.id.suv_imageView).performClick();
        assertEquals("SettingKeyVehicleTypeSUV", settings.getString("SettingKeyVehicleType"));
        Screens.row(rows, NavigationAppHolder.class).findViewById(R.id.icon_waze).performClick();
        assertEquals("SettingsKeyNavigationAppWaze", settings.getString("SettingsKeyNavigationApp"));

        Screens.row(rows, ExternalScreenHolder.class).findViewById(R.id.externnal_screen_upgrade_cast_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(UpdateCastController.TAG));
    }

    /** With the HUD's cast screen connected, its settings row names it with the firmware version the HUD reports (one without a dot, as "HUD_V2_9"). */
    @Test
    public void theExternalScreenRowShowsTheHudsNameAndFirmwareVersion() throws Exception
    {
        int display = ShadowDisplayManager.addDisplay("w480dp-h240dp", 2);
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        shadowOf(displays.getDisplay(display)).setName("RENROVEL-HUD");
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        ((HWSettings) host.getDataContext().get("Settings")).setString("CURRENT_FIRMWARE_VERSION", "HUD_V2_9");

        host.findViewById(R.id.settings_wheel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = Screens.row(Screens.find(host, R.id.settings_elements_list), ExternalScreenHolder.class);
        assertEquals("RENROVEL-HUD\nver. HUD_V2_9", ((TextView) row.findViewById(R.id.title_textView)).getText().toString());
    }

    /** The HUD plugged in over USB connects from the start: the settings show its brightness, and the slider's level reaches it. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aHudPluggedInOverUsbConnectsAndTakesTheBrightness() throws Exception
    {
        // The link is one a process: an earlier test's is dropped before this application starts its own.
        ProjectionReset.reset();
        Application app = RuntimeEnvironment.getApplication();
        UsbHud.attach(app);
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        LejaProjectManager projection = UsbHud.grant(app, LejaProjectManager.getInstance());
        try {
            assertTrue(projection.isConnected());
            host.findViewById(R.id.settings_wheel).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            SeekBar slider = Screens.row(Screens.find(host, R.id.settings_elements_list), BrightnessHolder.class).findViewById(R.id.seek_bar);
            long now = SystemClock.uptimeMillis();
            float x = slider.getWidth() * 0.75f;
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));

            // The HUD reads frames: type, length, total length, then the bytes; brightness is type 3.
            byte[] brightness = null;
            File link = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
            try (DataInputStream in = new DataInputStream(new FileInputStream(link))) {
                while (in.available() > 0) {
                    int type = in.readInt();
                    byte[] payload = new byte[in.readInt()];
                    in.readInt();
                    in.readFully(payload);
                    if (type == LejaProjectManager.LP_SEND_DATA_TYPE_ROM_SET_BRIGHTNESS) brightness = payload;
                }
            }
            assertTrue(slider.getProgress() > 50);
            assertArrayEquals(new byte[]{(byte) slider.getProgress()}, brightness);
        } finally {
            UsbHud.unplug(app, projection);
        }
    }
}
