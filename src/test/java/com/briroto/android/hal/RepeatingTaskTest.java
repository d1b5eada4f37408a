package com.briroto.android.hal;

import android.os.Looper;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest
{
    @Test
    public void taskRepeatsOnItsIntervalUntilCancelledFromWithin()
    {
        AtomicInteger runs = new AtomicInteger();
        TaskHandle[] handle = new TaskHandle[1];
        handle[0] = new RepeatingTask(() -> {
            if (runs.incrementAndGet() == 3)
            {
                handle[0].cancel();
            }
        }, 30000L, new HandlerDispatcher());
        handle[0].start();

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29999));
        Assert.assertEquals(0, runs.get());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Assert.assertEquals(3, runs.get());
    }
}
