package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import com.briroto.android.hal.BrirotoService;
import com.renrovel.cast.BLL.ShareLocation.BrirotoWrapper;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renrovel.cast.BLL.HCMapSourceLoaderService;

import java.time.Duration;
import java.util.Locale;

import objc.HWAudio.jni.AndroidAudioHelper;
import objc.HWCore.jni.HWDataContext;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
public class HCSplashControllerTest {

    /** Launches the splash, lets its startup chain and its 1500 ms delay run, and returns the intent it starts. */
    public static Intent launchSplash() {
        // Robolectric binds no service by itself: the map loader is created as Android would.
        Application app = RuntimeEnvironment.getApplication();
        // The location-sharing SDK instance is one a process: another test's, started on its own
        // application (the share page starts it), is dropped rather than stopped on this one.
        BrirotoService.session = null;
        ReflectionHelpers.setStaticField(BrirotoWrapper.class, "instance", null);
        HCMapSourceLoaderService loader = Robolectric.buildService(HCMapSourceLoaderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HCMapSourceLoaderService.class), loader.onBind(null));

        HCSplashController splash = Robolectric.buildActivity(HCSplashController.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheGuide() {
        Intent next = launchSplash();

        assertEquals(HCWelcomActivity.class.getName(), next.getComponent().getClassName());
        // The first run writes the defaults the dashboard reads.
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        assertTrue(settings.getBoolean("SettingsKeyDefaultsHasSet"));
        assertEquals(8, settings.getPropertyRecord("SettingsKeyDashboardLandmeter_Position").getIntValue());
    }

    @Test
    public void laterRunOpensTheHostWithTheDataContextFilled() {
        launchSplash();
        // The guide marks itself shown; the next start goes straight to the host.
        ((HWSettings) HCApplication.instance.getDataContext().get("Settings")).setBoolean("SettingsKeyAppGuideShown", true);

        Intent next = launchSplash();

        assertEquals(HCCoreAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HWDataContext dataContext = HCApplication.instance.getDataContext();
        for (String key : new String[]{"DBManager", "Settings", "CommonDataContextKeyLanguageHelper",
                "CommonDataContextKeyRouteKeeper", "CommonDataContextKeyHCGlypmseShareHelper", "UserUtil", "AddressUtil",
                "RouteUtil", "Landmeter_CommonDataContextKey", "AnalyticsCommonDataContextKey", "SpdDBManagerKey",
                "OfflineSourceLoader", "HCMusicProviderKeeperCommonKey", "CommonDataContextKeyGeoLocator", "UserManager",
                "CommonDataContextKeyGeoBuilder", "CommonDataContextKeyGeoNavigator", "CommonDataContextContactManager",
                "CommonDataContextKeyHWLabsFuelCalculator", "FimrwareManager"}) {
            assertNotNull(key, dataContext.get(key));
        }
    }

    /** The voice module that the start sets up announces the arrival of a trip. */
    @Test
    public void theStartsVoiceModuleAnnouncesTheArrival() throws Exception {
        HCCoreAppActivity host = Screens.navigationAt(55.75, 37.62);
        // The phone's speech engine is ready and speaks English.
        TextToSpeech tts = ReflectionHelpers.getStaticField(AndroidAudioHelper.class, "tts");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        Screens.startTrip(host, "55.76, 37.64");

        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(55.759);
        near.setLongitude(37.638);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(near);
        shadowOf(Looper.getMainLooper()).idle();
        String said = String.valueOf(shadowOf(tts).getLastSpokenText());
        assertTrue(said, said.endsWith("you arrive"));
    }
}
