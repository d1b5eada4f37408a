package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.DistanceEstimator;
import com.briroto.android.core.ProximityDetector;
import com.briroto.android.core.ProximityListener;
import com.briroto.android.core.ProximityTrigger;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Polls pending triggers every five seconds and reports those that stay close long enough.
 */
class ArrivalDetector implements ProximityDetector
{
    // Constants
    public static final long CHECK_INTERVAL_MS = 5000L;

    public ArrivalDetector(Scheduler timer)
    {
        // Initialize members
        _timer = timer;
        _pending = new VectorList<ProximityTrigger>();
    }

    @Override
    public void setListener(ProximityListener listener)
    {
        _listener = listener;
    }

    @Override
    public void setEstimator(DistanceEstimator estimator)
    {
        _estimator = estimator;
        if (null != _estimator)
        {
            updateEstimates(_estimator);
        }
    }

    @Override
    public void addPending(ProximityTrigger trigger)
    {
        _pending.addElement(trigger);
        if (null != _estimator)
        {
            updateEstimates(_estimator);
        }

        // Schedules only once; schedule does nothing while a task already exists.
        if (_pending.size() > 0)
        {
            schedule();
        }
    }

    @Override
    public void addAllPending(Collection2<ProximityTrigger> triggers)
    {
        ProximityTrigger trigger;
        int i, size = triggers.length();
        for (i = 0; i < size; ++i)
        {
            trigger = triggers.at(i);
            _pending.addElement(trigger);
        }

        if (null != _estimator)
        {
            updateEstimates(_estimator);
        }

        if (_pending.size() > 0)
        {
            schedule();
        }
    }

    @Override
    public void removePending(ProximityTrigger trigger)
    {
        _pending.removeElement(trigger);
        // The timer stops as soon as nothing is pending.
        if (0 == _pending.size())
        {
            cancelSchedule();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection2<ProximityTrigger> takePending()
    {
        // Cancels first so no tick runs against the list being handed over.
        cancelSchedule();
        VectorList<ProximityTrigger> result = _pending;
        _pending = new VectorList<ProximityTrigger>();
        return result;
    }

    private boolean updateEstimates(DistanceEstimator estimator)
    {
        boolean arrivalOccurred = false;

        // Get the current time
        long currentTime = Clock.now();

        // Apply estimator
        LocationPoint point;
        int index, size = _pending.size();
        for (index = 0; index < size; ++index)
        {
            point = (LocationPoint)_pending.elementAt(index);
            // Adding the accuracy gives a pessimistic distance, so arrival needs the fix to be
            // truly close.
            point.bestDistance = estimator.estimateDistance(point);
            if (estimator.hasAccuracy())
            {
                point.bestDistance += estimator.getAccuracy();
            }

            // Reset our extrapolated time if the point is getting closer
            if (point.bestDistance < point.bestAccuracy)
            {
                point.bestAccuracy = point.bestDistance;

                // Recompute when the estimate is far in the future or the point is not yet visited
                if (((point.time - currentTime) > (20 * 1000)) || !point.visited)
                {
                    final double metersPerSecond = 1.25;
                    final int gracePeriod = 20;
                    // Walking-speed estimate: 500 m gives 500/1.25 = 400 s plus 20 s grace, so the
                    // time is 420 s from now.
                    point.time = currentTime + ((long)(point.bestAccuracy / metersPerSecond) * 1000) + (gracePeriod * 1000);
                }
            }
        }

        // Check our current estimates against the current time
        arrivalOccurred = checkArrivals(currentTime);

        return arrivalOccurred;
    }

    public boolean checkArrivals(long currentTime)
    {
        // For all points
        boolean arrivalOccurred = false;
        VectorList<LocationPoint> arrivals = null;
        int index, size = _pending.size();
        for (index = 0; index < size; ++index)
        {
            // If not visited, check for arrival
            LocationPoint point = (LocationPoint)_pending.elementAt(index);
            if (!point.visited)
            {
                // Eight levels from 1000 m with 300 s dwell down to about 50 m with about 0 s;
                // closer means less waiting.
                final int kLevelCount = 8;
                final float kLevelStepRadius = 135.71428f;
                final float kLevelStepTime = 42857.145f;
                int j;
                for (j = 0; j < kLevelCount; ++j)
                {
                    // Compute duration that must be reached
                    long duration = (long)(300000.0f - j * kLevelStepTime);

                    // See if we've been in range long enough for current level
                    if (point.bestDistance <= (1000.0f - j * kLevelStepRadius))
                    {
                        // If timestamp not set then set it now
                        if (0 == point.timestamps[j])
                        {
                            point.timestamps[j] = currentTime;
                        }

                        // Mark visited once in range long enough for this level
                        if ((currentTime - point.timestamps[j]) >= duration)
                        {
                            point.visited = true;
                            break;
                        }
                    }
                    // Otherwise clear timestamp since we are no longer close enough
                    else
                    {
                        // Leaving a level's radius restarts its dwell timer from zero.
                        point.timestamps[j] = 0;
                    }
                }
            }

            // If we've visited, add to the pending list if either the time has elapsed
            // or the distance has grown 500 past the closest one
            if (point.visited && ((point.time <= currentTime) || (point.bestDistance >= (point.bestAccuracy + 500.0f))))
            {
                // Processed points stay pending and are reported again on each later tick until
                // removed.
                point.processed = true;
                arrivalOccurred = true;
                if (null == arrivals)
                {
                    arrivals = new VectorList<LocationPoint>();
                }
                arrivals.addElement(point);
            }
        }

        // Alert listeners that arrivals occurred
        if (null != arrivals)
        {
            ProximityTrigger trigger;
            size = arrivals.size();
            for (index = 0; index < size; ++index)
            {
                // Alert listener
                trigger = (ProximityTrigger)arrivals.elementAt(index);
                if (null != _listener)
                {
                    _listener.arrived(trigger);
                }
            }
        }

        return arrivalOccurred;
    }

    private void schedule()
    {
        if (null == _tickTask)
        {
            _tickTask = new ArrivalCheckTask(StringUtil.wrap(this));
            _timer.schedule(_tickTask, CHECK_INTERVAL_MS);
        }
    }

    private void cancelSchedule()
    {
        if (null != _tickTask)
        {
            _timer.cancel(_tickTask);
            _tickTask = null;
        }
    }

    public void reschedule()
    {
        if (null != _tickTask)
        {
            // Reuses the same task after each run, so checks repeat until it is cancelled.
            _timer.schedule(_tickTask, CHECK_INTERVAL_MS);
        }
    }

    private Scheduler _timer;
    private VectorList<ProximityTrigger> _pending;
    private ProximityListener _listener;
    private DistanceEstimator _estimator;
    private Runnable _tickTask;

    private static class ArrivalCheckTask implements Runnable
    {
        public ArrivalCheckTask(ArrivalDetector owner)
        {
            _owner = owner;
        }

        @Override
        public void run()
        {
            long currentTime = Clock.now();
            _owner.checkArrivals(currentTime);

            // Keep the timer running
            _owner.reschedule();
        }

        private ArrivalDetector _owner;
    }
}
