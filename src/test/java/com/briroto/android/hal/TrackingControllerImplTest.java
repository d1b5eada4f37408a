package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingControllerImplTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> states = new ArrayList<>();

    private void battery(int level, int scale, int plugged)
    {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
        context.sendStickyBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryChangesReachTheListenerOnlyWhileResumed()
    {
        battery(40, 200, 0);
        TrackingController battery = new TrackingControllerImpl(context);
        battery.setListener(new StateListener()
        {
            @Override
            public void onStateChanged(int level, boolean plugged, boolean available)
            {
                states.add(level + " " + plugged + " " + available);
            }

            @Override
            public void onFinished()
            {
                states.add("low memory");
            }
        });
        battery.start();
        Assert.assertEquals(20, battery.getLevel());
        Assert.assertFalse(battery.isPlugged());

        battery(150, 200, BatteryManager.BATTERY_PLUGGED_USB);
        battery.pause();
        battery(10, 200, 0);
        Assert.assertEquals(75, battery.getLevel());
        battery.resume();
        Assert.assertEquals(5, battery.getLevel());
        RuntimeEnvironment.getApplication().onLowMemory();
        battery.stop();

        Assert.assertEquals("[20 false true, 75 true true, 5 false true, low memory]", states.toString());
    }
}
