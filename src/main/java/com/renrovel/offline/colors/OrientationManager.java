/*
 * Tracks device tilt in degrees and turns it into portrait or landscape switches for an activity,
 * but only while the system auto-rotate setting is on. onOrientationChanged keeps
 * currentOrientation (a Configuration value) and savedOrientation (an ActivityInfo value) in step.
 * Both are seeded on the first known reading. A switch to landscape happens only toward the side
 * chosen with setDesiredOrientation, and each switch is reported through the RotationListener.
 * getTargetOrientation hands savedOrientation back to callers. As an OrientationEventListener, it
 * gets readings only between enable() and disable().
 */
package com.renrovel.offline.colors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.renrovel.cast.Controllers.HCApplication;

public class OrientationManager extends OrientationEventListener {

    public static final String CONTEXT_KEY = "CommonDataContextKeyOrientationManager";
    private Activity activity;

    /**
     * Integer.MIN_VALUE marks "not seeded yet"; the first known reading replaces it, and
     * getTargetOrientation returns it unchanged if asked before then.
     */
    private int savedOrientation = Integer.MIN_VALUE;
    private int currentOrientation = 0;
    /**
     * Stays MIN_VALUE until setDesiredOrientation is called; with any value other than landscape
     * or reverse landscape, no portrait-to-landscape switch happens.
     */
    private int desiredOrientation = Integer.MIN_VALUE;
    /**
     * Half-width, in degrees, of each angle window: 10 gives 350..10 for upright, 260..280 for
     * landscape and 80..100 for reverse landscape.
     */
    private int tolerance = 10;
    private RotationListener rotationListener;

    /**
     * Constructor
     */
    public OrientationManager(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Gets the current orientation
     */
    public int getCurrentOrientation() {
        return currentOrientation;
    }

    /**
     * Gets the target orientation of the manager
     */
    public int getTargetOrientation() {
        int autoRotateOn = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        // With auto-rotate off the answer is portrait whatever was saved; 0 is the fallback when
        // the setting is absent.
        return autoRotateOn == 1 ? savedOrientation: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onOrientationChanged(int orientation) {
        // Check if the rotation is enabled by user
        int autoRotateOn = (Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0));
        if (autoRotateOn == 1) {
            if(orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                if (savedOrientation == Integer.MIN_VALUE) {
                    // Seeded from the application's configuration, not the activity's, and only
                    // once; after that currentOrientation changes only through the switches below.
                    currentOrientation = HCApplication.instance.getBaseContext().getResources().getConfiguration().orientation;
                    savedOrientation = activity.getRequestedOrientation();
                }
                // changing back to the portrait
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The window wraps past 0: with tolerance 10, readings 350 to 359 and 0 to 10
                    // count as upright, e.g. 355 or 4.
                    if (orientation >= 360 - tolerance || orientation <= tolerance) {
                        currentOrientation = Configuration.ORIENTATION_PORTRAIT;
                        savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        if (rotationListener != null) {
                            rotationListener.onRotationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
                // change to landscape
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (desiredOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        // Landscape is reached near 270 degrees (260..280 here).
                        // currentOrientation only records landscape, so the two landscape sides
                        // are told apart by savedOrientation alone.
                        if (orientation >= 270 - tolerance && orientation <= 270 + tolerance) {
                            savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                            if (rotationListener != null) {
                                rotationListener.onRotationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                    } else if (desiredOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        if (orientation >= 90 - tolerance && orientation <= 90 + tolerance) {
                            savedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                            if (rotationListener != null) {
                                rotationListener.onRotationChanged(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Set the rotation listener
     */
    public void setRotationListener(RotationListener listener) {
        this.rotationListener = listener;
    }

    /**
     * Sets the desired orientation of the manager
     */
    public void setDesiredOrientation(int desiredOrientation) {
        this.desiredOrientation = desiredOrientation;
    }

    public interface RotationListener {
        void onRotationChanged(int orientation);
    }
}
