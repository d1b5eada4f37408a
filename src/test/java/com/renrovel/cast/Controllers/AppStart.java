package com.renrovel.cast.Controllers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.briroto.server.SharingServer;
import com.renrovel.cast.BLL.HCMapSourceLoaderService;
import com.renrovel.cast.BLL.ShareLocation.LocationShareHelper;
import com.renrovel.cast.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The program's start, not a test: `mvn -B test -Dtest=AppStart`. Robolectric creates
 * HCApplication from the manifest and launches HCSplashController as the launcher does; the
 * startup chain runs (with the location-sharing server's stand-in on 127.0.0.1), and each started activity is followed as the user would reach it (the guide
 * on this first run, turned to landscape to play its clip, then HCCoreAppActivity, paged through
 * its dashboard). A PNG of each screen is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppStart {

    private int screen = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The location-sharing server's stand-in runs on this machine; its address is a setting.
        String server = new SharingServer().start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocationShareHelper.SERVER_ADDRESS_KEY, server).commit();
        // Robolectric binds no service by itself: the map loader is created as Android would.
        HCMapSourceLoaderService loader = Robolectric.buildService(HCMapSourceLoaderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HCMapSourceLoaderService.class), loader.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(HCSplashController.class, launch).setup().visible().get();
        this.save(activity);

        // The splash opens the next screen 1500 ms after its startup chain ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(activity).getNextStartedActivity();

        if (next.getComponent().getClassName().equals(HCWelcomActivity.class.getName())) {
            ActivityController<HCWelcomActivity> guide = Robolectric.buildActivity(HCWelcomActivity.class, next).setup().visible();
            this.save(guide.get());

            // The guide plays its clip once its enter animation is over and the phone is turned.
            guide.get().onEnterAnimationComplete();
            RuntimeEnvironment.setQualifiers("+land");
            guide.configurationChange(new Configuration(guide.get().getResources().getConfiguration()));
            shadowOf(Looper.getMainLooper()).idle();
            VideoView video = (VideoView) guide.get().findViewById(R.id.player);
            this.save(guide.get());
            shadowOf(video).getOnPreparedListener().onPrepared(null);
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(guide.get()).getNextStartedActivity();
        }

        activity = Robolectric.buildActivity(HCCoreAppActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        this.save(activity);

        // The user pages down through the dashboard.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.dashboard_pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            this.save(activity);
        }
    }

    private void save(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Screens.drawn(view);

        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++this.screen) + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
