/*
 * Simulates a moving device. Once started, a scheduler task calls sendNextLocation after a delay
 * of 1000 per step, and each call builds a GeoLocation on a sine-shaped path east of the base
 * location, stores it as the latest location, hands it to the listener and reschedules the same
 * task. start and stop toggle _running, and a run that finds _running false ends the chain.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Location;
import com.briroto.android.core.LocationProfile;
import com.briroto.android.core.LocationListener;
import com.briroto.android.core.LocationProvider;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.StringUtil;

/**
 * Mock location provider which generates a path of locations starting at a
 * base location. The path details are hardcoded.
 */
public class MockLocationProvider implements LocationProvider
{
    /**
     * The default base point has timestamp 0 and NaN for its remaining float fields. _startTime is
     * taken here, not in start, so the path's phase counts from construction.
     */
    public MockLocationProvider(Scheduler scheduler)
    {
        _scheduler = scheduler;
        _baseLocation = new GeoLocation(0, 47.620635, -122.349254, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
        _running = false;
        _startTime = Clock.getTime();
    }

    /**
     * baseLocation is not checked here, but sendNextLocation reads its latitude and longitude on
     * every step.
     */
    public MockLocationProvider(Scheduler scheduler, Location baseLocation)
    {
        _scheduler = scheduler;
        _baseLocation = baseLocation;
        _running = false;
        _startTime = Clock.getTime();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start()
    {
        // Only do something if everything is not already started
        if (!_running)
        {
            _running = true;

            // Schedule the first location
            _task = new MockLocationTask(StringUtil.wrap(this));
            _scheduler.schedule(_task, 1000);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop()
    {
        // Only do something if everything is running
        if (_running)
        {
            _running = false;
            if (_task != null)
            {
                // A run that still arrives after this sees _running false and clears _task without
                // rescheduling.
                _scheduler.cancel(_task);
                _task = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActive()
    {
        return _running;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Location getLocation()
    {
        // Null until the first step runs with a listener set.
        return _lastLocation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(LocationListener listener)
    {
        _listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyProfile(LocationProfile profile)
    {

    }

    /**
     * Called to send the next location.
     */
    public void sendNextLocation()
    {
        // If we aren't running, just leave
        if (!_running)
        {
            _task = null;
            return;
        }
        else
        {
            // Create a location on a wavy path starting at the base location
            if (_listener != null)
            {
                long timestamp = Clock.getTime();
                // Elapsed time times π/21000, so one full sine cycle (2π) takes 42000 time units.
                // For example, an elapsed time of 10500 gives a distance of about 1.5708.
                double distance = (timestamp - _startTime) * 3.14159265 / 21000.0;
                // Latitude swings by up to ±0.001 degrees. At distance π/2 it is base + 0.001.
                double latitude = _baseLocation.getLatitude() + (Math.sin(distance) / 1000.0);
                // Longitude only grows, by 0.001 degrees per radian of distance, so the path keeps
                // heading east.
                double longitude = _baseLocation.getLongitude() + (distance / 1000.0);
                // Bearing = 90 − 45·cos(distance), ranging from 45 to 135: it is 45 at elapsed 0,
                // 90 at π/2 and 135 at π.
                float bearing = (float)(Math.cos(distance) * -45.0) + 90.0f;
                _lastLocation = new GeoLocation(timestamp, latitude, longitude, 10.0f, bearing, 0.0f, 3.0f, 3.0f);
                _listener.locationChanged(_lastLocation);
            }

            // Schedule the next update
            if (_task == null)
            {
                _task = new MockLocationTask(StringUtil.wrap(this));
            }
            _scheduler.schedule(_task, 1000);
        }
    }

    /**
     * Task to spawn events in the future.
     */
    public static class MockLocationTask implements Runnable
    {
        private MockLocationProvider _provider;

        public MockLocationTask(MockLocationProvider provider)
        {
            _provider = provider;
        }

        @Override
        public void run()
        {
            _provider.sendNextLocation();
        }
    }

    private long                                                   _startTime;
    private Scheduler                                           _scheduler;
    private Runnable                                    _task;
    private Location                                                _baseLocation;
    private Location                                                _lastLocation;
    private LocationListener                                             _listener;
    private boolean                                                     _running;
}
