package com.elvorio.sdk.core.ecoindex;

import android.location.Location;
import android.util.Log;

import com.a.a.a.track.LocationData;
import com.renrovel.glass.common.observer.ObserverHub;
import com.renrovel.glass.util.LocationTracker;

/**
 * Utilize phone's GPS receivers to get speed samples to estimate eco-index.
 */
public class LocatorEcoIndex extends EcoIndexCalculator {

    /**
     * Locator whose location updates are listened to.
     */
    private LocationTracker locator;

    /**
     * Will be notified when locator emits data.
     */
    private ObserverHub.Callback2 locationListener = new ObserverHub.Callback2() {
        @Override
        public void onUpdate() {
            // Runs on each update for the "CurrentLocationPropertyKey" property; assumes the
            // locator currently holds a non-null location.
            LocationData locationData = fromLocation(locator.getLocation());
            processSample(locationData);
        }
    };

    private boolean running;

    /**
     * Set instance of locator to listen. Without it no location updates are received.
     * @param locator locator to listen to.
     */
    public void setLocator(LocationTracker locator) {
        this.locator = locator;
    }

    /**
     * Determine if the estimation is running.
     * @return true if the estimation has been started and not stopped.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Modifies running state of the calculator.
     * @param running new running state.
     */
    protected void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Does nothing unless running is already true, so start() must set the flag before enabling
     * and stop() must disable before clearing it.
     */
    protected void setLocationUpdates(boolean enable) {
        if (running) {
            if (locator != null) {
                if (enable) {
                    ObserverHub.getInstance().register(this, "CurrentLocationPropertyKey", locator, locationListener);
                } else {
                    // Unregisters everything this instance registered with the hub, not just the
                    // location callback.
                    ObserverHub.getInstance().unregister(this);
                }
            } else {
                Log.w(TAG, "Locator has not been set");
            }
        } else {
            Log.w(TAG, "Stopped");
        }
    }

    /**
     * Converts Android Location object to LocationData object.
     */
    public static LocationData fromLocation(Location l) {
        // Missing optional fields become NaN so downstream checks can tell "absent" from zero. The
        // timestamp is the time of conversion, not the fix time.
        return new LocationData(l.getLatitude(), l.getLongitude(),
                l.hasAltitude() ? l.getAltitude() : Double.NaN,
                l.hasBearing() ? l.getBearing() : Float.NaN,
                l.hasSpeed() ? l.getSpeed() : Float.NaN,
                l.hasAccuracy() ? l.getAccuracy() : Float.NaN,
                System.currentTimeMillis()
        );
    }

    /**
     * Starts estimation process.
     */
    public void start() {
        if (!isRunning()) {
            setRunning(true);
            // Clears the accumulated sum and count, so each start begins a fresh average;
            // smoothing and segment state are kept.
            reset();
            setLocationUpdates(true);
        }
    }

    /**
     * Pauses estimation process. Location Listener will be unregistered.
     */
    public void stop() {
        if (isRunning()) {
            setLocationUpdates(false);
            setRunning(false);
        }
    }

}
