package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;

/**
 * Tracks the battery: level in percent, plugged and present, reported through the StateListener
 * on every change; low memory is reported as onFinished. Paused, it stops listening to the battery.
 */
class TrackingControllerImpl implements TrackingController
{
    private Context context;
    private StateListener listener;
    private BatteryReceiver receiver;
    private MemoryCallbacks memory;

    private int level = -1;
    private boolean plugged = false;
    private boolean available = false;

    public TrackingControllerImpl(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start()
    {
        resume();
        if (null == memory)
        {
            memory = new MemoryCallbacks();
            context.registerComponentCallbacks(memory);
        }
    }

    @Override
    public void setListener(StateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void stop()
    {
        pause();
        if (null != memory)
        {
            context.unregisterComponentCallbacks(memory);
            memory = null;
        }
    }

    @Override
    public int getLevel()
    {
        return level;
    }

    @Override
    public boolean isPlugged()
    {
        return plugged;
    }

    @Override
    public boolean isAvailable()
    {
        return available;
    }

    @Override
    public void pause()
    {
        if (null != receiver)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The battery broadcast is sticky, so the current state is read at once.
     */
    @Override
    public void resume()
    {
        if (null == receiver)
        {
            receiver = new BatteryReceiver();
            Intent current = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (null != current)
            {
                update(current, false);
            }
        }
    }

    private void update(Intent intent, boolean notify)
    {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        level = ((raw < 0) || (scale <= 0)) ? -1 : (raw * 100 / scale);
        plugged = (0 != intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        available = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        if (notify && (null != listener))
        {
            listener.onStateChanged(level, plugged, available);
        }
    }

    private class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            update(intent, true);
        }
    }

    private class MemoryCallbacks implements ComponentCallbacks
    {
        @Override
        public void onLowMemory()
        {
            if (null != listener)
            {
                listener.onFinished();
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
        }
    }
}
