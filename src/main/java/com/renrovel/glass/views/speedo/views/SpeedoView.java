/*
 * Holds the speed and unit system shared by speedometer views, and runs the subclass's updateState
 * after either setter so the view can work out again what to show. The unit system selects a
 * thirteen-entry speed line and an alert speed of 100 for customary or 120 for metric. interpolate
 * converts a speed into an arc position along that line.
 */
package com.renrovel.glass.views.speedo.views;

import android.content.Context;

import com.renrovel.glass.common.settings.UnitSystem;
import com.renrovel.glass.views.base.HudView;

public abstract class SpeedoView extends HudView {
    /**
     * Both lines have thirteen entries to match arc angle tables. The metric steps widen to 20
     * above 60.
     */
    private static int[] metricSpeedLine = {0, 10, 20, 30, 40, 50, 60, 80, 100, 120, 140, 160, 180};
    private static int[] customarySpeedLine = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120};

    private float speed = 0f;
    /**
     * Customary is the default until setMeasure is called.
     */
    private UnitSystem measure = UnitSystem.Customary;

    public SpeedoView(Context context) {
        super(context);
    }

    // Update

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float value) {
        speed = value;
        updateState();
    }

    public UnitSystem getMeasure() {
        return measure;
    }

    public void setMeasure(UnitSystem value) {
        measure = value;
        updateState();
    }

    // Draw

    protected <T> T pick(T imperialValue, T metricValue) {
        UnitSystem measure = getMeasure();
        switch (measure) {
            case Customary:
                return imperialValue;
            case Metric:
                return metricValue;
        }
        return null;
    }

    /**
     * Assumes speedValues is ascending and as long as arcAngles. The last entry at or below speed
     * sets the index and exact angle, and the next entry adds the fraction between them, moving
     * the index on once halfway there. Example, customary 45: entry 40 gives 76.666, then k = 0.5
     * adds 3.33 to reach 80.0 with index 5. Above the top entry the last angle holds.
     */
    protected SpeedPosition interpolate(float[] arcAngles, int[] speedValues, float speed) {
        SpeedPosition x = new SpeedPosition();

        for (int i = 0; i < speedValues.length; i++) {
            if (speed >= speedValues[i]) {
                x.index = i;
                x.value = arcAngles[i];

            } else if (speed >= speedValues[i - 1]) {
                float k = (speed - speedValues[i - 1]) / (speedValues[i] - speedValues[i - 1]);
                x.value += (arcAngles[i] - arcAngles[i - 1]) * k;
                if (k >= 0.5f) x.index++;
            }
        }

        return x;
    }

    protected int[] getSpeedLine() {
        UnitSystem measure = getMeasure();
        switch (measure) {
            case Customary:
                return customarySpeedLine;
            case Metric:
                return metricSpeedLine;
        }
        return null;
    }

    /**
     * Given in the same units as the speed line. ArcSpeedoView raises its alert only when the
     * speed is strictly above this value.
     */
    protected int getAlertSpeed() {
        UnitSystem measure = getMeasure();
        switch (measure) {
            case Customary:
                return 100;
            case Metric:
                return 120;
        }
        return 0;
    }

    protected abstract void updateState();

    protected static class SpeedPosition {
        public float value = 0f;
        public int index = 0;
    }
}
