package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;

import com.renrovel.cast.Controllers.update.UpdateCastController;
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
        assertEquals("SettingKeyVehicleTypeSUV", settings.getString2("SettingKeyVehicleType"));
        Screens.row(rows, NavigationAppHolder.class).findViewById(R.id.icon_waze).performClick();
        assertEquals("SettingsKeyNavigationAppWaze", settings.getString2("SettingsKeyNavigationApp"));

        Screens.row(rows, ExternalScreenHolder.class).findViewById(R.id.externnal_screen_upgrade_cast_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(UpdateCastController.TAG));
    }
}
