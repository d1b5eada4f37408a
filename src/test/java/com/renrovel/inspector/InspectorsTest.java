package com.renrovel.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pellatec.geometry.GeoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import objc.HWCore.jni.HWDictionary;
import objc.HWGeoCore.jni.AndroidLocationProvider;
import objc.HWGeoCore.jni.HWGeoLocator;

@RunWith(RobolectricTestRunner.class)
public class InspectorsTest
{
    @Test
    public void fuelEcoAndSafetyInspectorsFollowTheLocatorsFixes()
    {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // The locator as the splash screen sets it up, on the Android provider.
        HWGeoLocator locator = new HWGeoLocator();
        locator.setLocationProvider(new AndroidLocationProvider(context));
        locator.start(HWGeoLocator.HWGeoLocatorServiceModeForNavigation, "traveling");

        FuelCalculator fuel = new FuelCalculator(locator, null, "Compact", "Gasoline", 1.6, 0.9);
        EcoInspector eco = new EcoInspector(locator, null, "Compact", "Gasoline");
        SafetyInspector safety = new SafetyInspector(locator, (SensorManager) context.getSystemService(Context.SENSOR_SERVICE), null);
        fuel.start();
        eco.start();
        safety.start();

        // Northwards at a steady 37.5 m/s, a fix every 37.5 m.
        for (int s = 1; s <= 20; s++)
        {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(50 + Math.toDegrees(37.5 * s / GeoUtils.EARTH_RADIUS));
            fix.setLongitude(8);
            fix.setSpeed(37.5f);
            fix.setAccuracy(5);
            gps.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(fuel.getConsumption() > 0);
        assertEquals(fuel.getConsumption() * 1.6 * 0.9, fuel.getConvertedCost(), 1e-12);
        // Compact petrol band {35,35,35,35,40,50,100}: 37.5 is halfway down from the top, 3 - 0.5.
        assertEquals(2.5, eco.getEcoIndex(), 1e-4);
        // The driving indexes are scored once a minute's interval is over.
        assertEquals(0, safety.getDrivingIndex(), 0);

        // Stopping drops the engine and its values; a calculator started from the saved state
        // goes on from it.
        HWDictionary saved = fuel.saveState();
        fuel.stop();
        assertEquals(0, fuel.getConvertedCost(), 0);
        FuelCalculator resumed = new FuelCalculator(locator, saved, "Compact", "Gasoline", 1.6, 0.9);
        resumed.start();
        assertFalse(saved.getString(FuelCalculator.INTERNAL_STATE_KEY).isEmpty());
        assertEquals(saved.getString(FuelCalculator.INTERNAL_STATE_KEY), resumed.saveState().getString(FuelCalculator.INTERNAL_STATE_KEY));
    }
}
