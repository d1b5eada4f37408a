package com.renrovel.glass.common.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renrovel.glass.common.settings.SettingsStore;
import com.renrovel.glass.common.usage.UsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OrientationTrackerTest
{
    @Test
    public void pitchAndRollFollowTheSensorsAndTheCalibratedZero()
    {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        OrientationTracker tracker = new OrientationTracker(context, new SettingsStore(context));
        int[] events = new int[1];
        UsageTracker.Listener listener = () -> events[0]++;
        tracker.addListener(listener);

        // Gravity (-3, 4, 12) over 13: pitch asin(-4/13) = -17.92 degrees, roll atan2(3, 12) = 14.04
        // degrees, whose sign the upright display turns round.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 20f, -40f}).build());
        assertEquals(0, events[0]);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-3f, 4f, 12f}).build());
        assertEquals(1, events[0]);
        assertEquals(-17.92f, tracker.getOrientation().pitch, 0.01f);
        assertEquals(-14.04f, tracker.getOrientation().roll, 0.01f);

        // Calibrating makes this tilt the zero, which a new tracker reads back from the settings.
        tracker.calibrate();
        assertEquals(0f, tracker.getOrientation().pitch, 1e-4f);
        assertEquals(0f, tracker.getOrientation().roll, 1e-4f);
        assertEquals(-17.92f, new OrientationTracker(context, new SettingsStore(context)).getZeroOrientation().pitch, 0.01f);

        // The sensors run only while someone listens.
        assertFalse(sensors.getListeners().isEmpty());
        tracker.removeListener(listener);
        assertTrue(sensors.getListeners().isEmpty());
    }
}
