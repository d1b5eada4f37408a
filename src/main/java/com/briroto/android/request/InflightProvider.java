/*
 * Provides locations by polling the in-flight status endpoint. start() creates the timeout task
 * and requests a status at once. A StatusListener turns each job's location into onLocationUpdate
 * and each failure into onTimeout. Both paths reschedule TimeoutTask after 10000, and the task
 * requests the next status. After stop() the pending task is cancelled, and late callbacks only
 * clear timeoutTask_ without rescheduling.
 */
package com.briroto.android.request;

import com.briroto.android.core.Location;
import com.briroto.android.core.LocationListener;
import com.briroto.android.core.LocationProfile;
import com.briroto.android.core.LocationProvider;
import com.briroto.android.core.Node;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.StringUtil;

class InflightProvider implements LocationProvider
{
    public InflightProvider(Scheduler scheduler, WorkerTaskQueue session, String gogoServiceUrl)
    {
        scheduler_ = scheduler;
        session_ = session;
        gogoServiceUrl_ = gogoServiceUrl;
        active_ = false;
        // The state starts at 1. setState notifies the listener only when the value actually
        // changes.
        state_ = 1;
    }

    @Override
    public void applyProfile(LocationProfile obj)
    {
    }

    @Override
    public void start()
    {
        if (!active_)
        {
            active_ = true;
            timeoutTask_ = new TimeoutTask(StringUtil.wrap(this));
            requestFlightStatus();
        }
    }

    @Override
    public void stop()
    {
        if (active_)
        {
            active_ = false;
            if (null != timeoutTask_)
            {
                scheduler_.cancel(timeoutTask_);
                timeoutTask_ = null;
            }
        }
    }

    @Override
    public boolean isActive()
    {
        return active_;
    }

    @Override
    public Location getLocation()
    {
        return location_;
    }

    @Override
    public void setListener(LocationListener listener)
    {
        listener_ = listener;
    }

    private void setState(int state)
    {
        if (state == state_)
        {
            return;
        }
        state_ = state;
        if (null != listener_)
        {
            listener_.stateChanged(state_);
        }
    }

    protected void requestFlightStatus()
    {
        session_.enqueue(new FlightStatusJob(new StatusListener(StringUtil.wrap(this)), gogoServiceUrl_));
    }

    protected void onLocationUpdate(Location location)
    {
        // Callbacks from a job that finishes after stop() end the cycle here.
        if (!active_)
        {
            timeoutTask_ = null;
            return;
        }
        // Without a listener the location is not stored, though the next poll is still scheduled.
        if (null != listener_)
        {
            // The first fix is stored without a bearing and leaves the state unchanged. Every
            // later fix sets state 3, and the bearing from the previous point to the new one is
            // written onto the new location.
            if (null != location_)
            {
                setState(3);
                float bearing = (float)GeoLocation.bearingBetween(location_.getLatitude(), location_.getLongitude(), location.getLatitude(), location.getLongitude());
                ((LocationSource)location).setBearing(bearing);
            }
            location_ = location;
            listener_.locationChanged(location_);
        }
        scheduleTimeout();
    }

    protected void onTimeout()
    {
        if (!active_)
        {
            timeoutTask_ = null;
            return;
        }
        // A failed poll sets state 4, and polling continues at the same interval.
        setState(4);
        scheduleTimeout();
    }

    protected void scheduleTimeout()
    {
        // timeoutTask_ must be non-null, which holds between start() and stop().
        scheduler_.schedule(timeoutTask_, 10000L);
    }


    private static class StatusListener implements FlightStatusJob.FlightStatusListener
    {

        @Override
        public void onLocation(Location location)
        {
            provider_.onLocationUpdate(location);
        }

        @Override
        public void onFlightDetails(String details, Node node, boolean serviceActive)
        {
        }

        @Override
        public void onFailure()
        {
            provider_.onTimeout();
        }

        public StatusListener(InflightProvider provider)
        {
            provider_ = provider;
        }

        private InflightProvider provider_;
    }


    private static class TimeoutTask implements Runnable
    {

        @Override
        public void run()
        {
            provider_.requestFlightStatus();
        }

        public TimeoutTask(InflightProvider provider)
        {
            provider_ = provider;
        }

        private InflightProvider provider_;
    }

    private LocationListener listener_;
    private Location location_;
    private Scheduler scheduler_;
    private WorkerTaskQueue session_;
    private Runnable timeoutTask_;
    private String gogoServiceUrl_;
    private boolean active_;
    private int state_;
}
