/*
 * Turns accelerometer and magnetometer readings into pitch and roll in degrees, adjusted for
 * screen rotation and a user-set zero, and notifies listeners on each update. Sensors are
 * registered when the usage tracker activates on its first listener and unregistered when the last
 * listener leaves or on pause. Each reading passes through handleSensorEvent, updateOrientation
 * and toDisplayOrientation to setOrientation, which calls notifyListeners. The zero offset is
 * saved in SettingsStore under two float keys and read back in the constructor, so calibration
 * survives restarts.
 */
package com.renrovel.glass.common.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.renrovel.glass.common.settings.SettingsStore;
import com.renrovel.glass.common.usage.UsageTracker;
import com.renrovel.glass.common.usage.UsageTrackedComponent;
import com.renrovel.glass.common.util.AngleUtils;
import com.renrovel.glass.common.util.callback.VoidCallback;

public class OrientationTracker extends UsageTrackedComponent {

    public static final String COMMON_DATA_CONTEXT_KEY = "Landmeter_CommonDataContextKey";

    private final Context context;
    private final SettingsStore preferences;

    /**
     * Last sensor orientation in degrees before display rotation and zero offset; kept so
     * calibrate and setZeroOrientation can recompute the shown value without a new reading.
     */
    private PitchRoll rawOrientation = PitchRoll.ZERO;
    private PitchRoll orientation = PitchRoll.ZERO;
    /**
     * Held in display-rotated coordinates, since it is subtracted after rotateForDisplay.
     */
    private PitchRoll zeroOrientation = PitchRoll.ZERO;

    private final Display display;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private float[] accelerometerValues = null;
    private float[] magnetometerValues = null;

    public PitchRoll getOrientation() {
        return orientation;
    }

    private void setOrientation(PitchRoll orientation) {
        this.orientation = orientation;
        notifyListeners();
    }

    public PitchRoll getZeroOrientation() {
        return zeroOrientation;
    }

    private void setZeroOrientation(PitchRoll zeroOrientation) {
        this.zeroOrientation = zeroOrientation;
        preferences.putFloat("Landmeter.zeroOrientation.pitch", this.zeroOrientation.pitch);
        preferences.putFloat("Landmeter.zeroOrientation.roll", this.zeroOrientation.roll);
        // Recomputes the shown orientation with the new zero at once, so listeners see the change
        // without waiting for a sensor event.
        setOrientation(toDisplayOrientation(rawOrientation));
    }

    public OrientationTracker(Context context, SettingsStore preferences) {
        this.context = context;
        this.preferences = preferences;

        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        zeroOrientation = new PitchRoll(
                preferences.getFloat("Landmeter.zeroOrientation.pitch", 0f),
                preferences.getFloat("Landmeter.zeroOrientation.roll", 0f));
    }

    public void calibrate() {
        // Takes the current rotated reading as zero, so the shown value becomes 0/0: raw pitch 10,
        // roll 5 at ROTATION_0 give a zero of (10, -5) and a display value of (0, 0).
        setZeroOrientation(rotateForDisplay(rawOrientation));
    }

    public void clearZero() {
        setZeroOrientation(PitchRoll.ZERO);
    }

    /**
     * getDefaultSensor returns null when the device lacks a sensor; both readings are needed for
     * getRotationMatrix.
     */
    public boolean isSensorAvailable() {
        return accelerometer != null && magnetometer != null;
    }

    public void resume() {
    }

    public void pause() {
        unregisterSensors();
    }

    private void registerSensors() {
        if (isSensorAvailable()) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensors() {
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Called from the base-class constructor before this class's fields are set, so it only builds
     * callbacks and touches no fields itself.
     */
    @Override
    protected UsageTracker createTracker() {
        return new UsageTracker(new VoidCallback() {
            @Override
            public void call() {
                registerSensors();
            }
        }, new VoidCallback() {
            @Override
            public void call() {
                unregisterSensors();
            }
        });
    }

    //region SensorEventListener

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            handleSensorEvent(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void handleSensorEvent(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The latest values of each sensor are kept, and no orientation is computed until both
            // have reported at least once.
            accelerometerValues = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values;
        }

        if (accelerometerValues != null && magnetometerValues != null) {
            float I[] = new float[9];
            float R[] = new float[9];
            // getRotationMatrix returns false when it cannot build a matrix from these vectors;
            // the reading is then skipped and the previous orientation stays.
            if (SensorManager.getRotationMatrix(R, I, accelerometerValues, magnetometerValues)) {
                // orientation contains azimut, pitch and roll
                float orientationVector[] = new float[3];
                SensorManager.getOrientation(R, orientationVector);

                // getOrientation fills azimuth, pitch and roll in radians; only indexes 1 and 2
                // are used.
                updateOrientation(orientationVector[1], orientationVector[2]);
            }
        }
    }

    private void updateOrientation(float pitchRad, float rollRad) {
        rawOrientation = new PitchRoll((float) Math.toDegrees(pitchRad), (float) Math.toDegrees(rollRad));
        setOrientation(toDisplayOrientation(rawOrientation));
    }

    private PitchRoll toDisplayOrientation(PitchRoll orientation) {
        PitchRoll rotated = rotateForDisplay(orientation);
        PitchRoll adjusted = subtractZero(rotated);

        PitchRoll normalized = new PitchRoll(
                AngleUtils.normalize(adjusted.pitch),
                AngleUtils.normalize(adjusted.roll));

        return normalized;
    }

    private PitchRoll rotateForDisplay(PitchRoll orientation) {
        PitchRoll result = orientation;
        // Maps sensor axes to screen axes; at ROTATION_90, pitch 10 and roll 5 become pitch 5 and
        // roll 10. Other rotation values leave the reading unchanged.
        switch (this.display.getRotation()) {
            case Surface.ROTATION_0:
                result = new PitchRoll(orientation.pitch, -orientation.roll);
                break;
            case Surface.ROTATION_90:
                result = new PitchRoll(orientation.roll, orientation.pitch);
                break;
            case Surface.ROTATION_180:
                result = new PitchRoll(-orientation.pitch, orientation.roll);
                break;
            case Surface.ROTATION_270:
                result = new PitchRoll(-orientation.roll, -orientation.pitch);
                break;
            default:
                break;
        }
        return result;
    }

    private PitchRoll subtractZero(PitchRoll orientation) {
        return new PitchRoll(orientation.pitch - zeroOrientation.pitch, orientation.roll - zeroOrientation.roll);
    }

    //endregion
}
