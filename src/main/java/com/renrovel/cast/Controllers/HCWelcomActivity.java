/*
 * Welcome screen reached from the splash through a shared-element transition of the logo. It shows
 * the build version and keeps the system bars hidden by reapplying the same visibility flags every
 * second until destroyed. Once the enter transition ends, orientation follows the sensor. A later
 * configuration change then either opens the core app or, on a rotation to landscape, plays a
 * bundled video and opens the core app when the video completes.
 */
package com.renrovel.cast.Controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrovel.cast.android.R;

import java.util.Locale;

import objc.HWCore.jni.HWDataContext;
import objc.HWSettings.jni.HWSettings;

public class HCWelcomActivity extends AppCompatActivity {

    /**
     * Main-looper handler that drives the repeating task that hides the system bars.
     */
    private Handler handler;

    /**
     * Set when the enter transition or animation finishes. Configuration changes before that are
     * ignored, so the initial orientation setup does not trigger navigation.
     */
    private boolean enterCompleted = false;

    /**
     * Cleared in onDestroy to stop the hide task from rescheduling itself.
     */
    private boolean running = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Скрываем системные панели
        this.getWindow().getDecorView().setSystemUiVisibility(3846);

        super.onCreate(savedInstanceState);

        this.handler = new Handler(this.getMainLooper());

        this.setContentView(R.layout.controller_hcwelcome);

        TextView versionTV = (TextView) this.findViewById(R.id.version_textView);

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionTV.setText(String.format(Locale.ROOT,"ver. %s build %d", packageInfo.versionName, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            versionTV.setVisibility(View.INVISIBLE);
        }

        // The listener only marks entry complete and unlocks sensor orientation.
        // onEnterAnimationComplete does the same, so whichever fires first enables rotation
        // handling.
        this.getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                HCWelcomActivity.this.enterCompleted = true;
                HCWelcomActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

        // The first hide runs after one second, and the task then reposts itself.
        this.handler.postDelayed(this.hideSystemUiTask, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (this.enterCompleted) {

            HCApplication application = (HCApplication) HCWelcomActivity.this.getApplication();
            HWDataContext dataContext = application.getDataContext();
            HWSettings settings = (HWSettings) dataContext.get("Settings");

            // With no settings in the context, this counts as true, and the core app opens
            // directly.
            boolean firstStart = settings != null ? settings.getBoolean("SettingsKeyAppFirstStart") : true;

            if (firstStart) {
                this.openCoreApp();
            } else {

                if (settings != null) {
                    // The guide is marked as shown, so the splash opens the core app on the next
                    // launch.
                    settings.setBoolean("SettingsKeyAppGuideShown", true);
                }

                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    // Orientation is locked to landscape before the video layout replaces the
                    // content, so playback is not interrupted by further rotation.
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    View mContentView = View.inflate(this.getApplicationContext(), R.layout.controller_hcwelcome_video, null);
                    this.setContentView(mContentView);

                    VideoView videoHolder = (VideoView) mContentView.findViewById(R.id.player);
                    // Playback starts only when the player reports it is prepared.
                    videoHolder.setVideoURI(Uri.parse("android.resource://com.renrovel.cast.android/raw/splash_vidoe"));

                    videoHolder.requestFocus();

                    videoHolder.setOnPreparedListener( (MediaPlayer mp) -> {
                        videoHolder.start();
                    });

                    videoHolder.setOnCompletionListener((MediaPlayer mp) -> {
                        // The completion callback hands off to the UI thread before starting the
                        // core app.
                        this.runOnUiThread(() -> {
                            HCWelcomActivity.this.openCoreApp();
                        });
                    });

                    // After the video has been triggered, the flag is set, so the next
                    // configuration change goes straight to the core app.
                    settings.setBoolean("SettingsKeyAppFirstStart", true);
                }

            }

        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        this.enterCompleted = true;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Переопределяем, чтобы пользователь не смог вернуться назад
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openCoreApp() {

        final Intent appActivityController = new Intent(HCWelcomActivity.this, HCCoreAppActivity.class);
        // Clears the task, so neither this screen nor the splash stays on the back stack.
        appActivityController.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HCWelcomActivity.this.startActivity(appActivityController);
    }

    // Периодически скрываем системные панели, пока активити жива
    private Runnable hideSystemUiTask = new Runnable() {
        @Override
        public void run() {
            HCWelcomActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);

            if (HCWelcomActivity.this.running) {
                // The task reposts itself every 1000 ms while running is true.
                HCWelcomActivity.this.handler.postDelayed(HCWelcomActivity.this.hideSystemUiTask, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further reposts, although a callback already queued still runs once.
        this.running = false;
    }
}
