package com.briroto.android.hal;

import com.briroto.android.core.LocationProfile;
import com.briroto.android.core.LocationSettings;

/**
 * Location request settings that LocationProvider.createSettings builds for a priority: the
 * providers to enable (flags), priority, mode, concurrency, accuracy, distance and repeat interval.
 * An interval of 0 means no repeat interval preference. As a location profile its index is the
 * priority it was built for, and its source the providers it enables.
 */
class LocationSettingsImpl implements LocationSettings, LocationProfile
{
    private int priority;
    private int mode;
    private int concurrency;
    private int accuracy;
    private double distance;
    private int flags;
    private long interval;

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setConcurrency(int concurrency)
    {
        this.concurrency = concurrency;
    }

    public void setAccuracy(int accuracy)
    {
        this.accuracy = accuracy;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    @Override
    public int getDistance()
    {
        return (int)distance;
    }

    @Override
    public int getFlags()
    {
        return flags;
    }

    @Override
    public long getInterval()
    {
        return interval;
    }

    @Override
    public int getPriority()
    {
        return priority;
    }

    @Override
    public int getIndex()
    {
        return priority;
    }

    @Override
    public int getMode()
    {
        return mode;
    }

    @Override
    public int getAccuracy()
    {
        return accuracy;
    }

    @Override
    public int getFallbackAccuracy()
    {
        return accuracy;
    }

    @Override
    public int getFrequency()
    {
        return (int)interval;
    }

    @Override
    public int getSource()
    {
        return flags;
    }
}
