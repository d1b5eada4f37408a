/*
 * Feeds FuelCalculation from a live location source. start registers a callback with ObserverHub
 * on the locator's current-location property, and each update turns the locator's Location into
 * LocationData and passes it to addLocation. stop unregisters the callback. Because the running
 * flag gates registration, setLocator must be called before start.
 */
package com.a.a.a.fuel;

import android.location.Location;
import android.util.Log;

import com.a.a.a.track.LocationData;
import com.renrovel.glass.common.observer.ObserverHub;
import com.renrovel.glass.util.LocationTracker;

public class LocationFuelCalculator extends FuelCalculation {
    private LocationTracker locator;
    private boolean running;

    public void setLocator(LocationTracker locator) {
        this.locator = locator;
    }

    public boolean isRunning() {
        return running;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    protected void updateListening(boolean enabled) {
        // Acts only while running, which is why start sets the flag before calling here and stop
        // clears it afterwards.
        if (this.running) {
            if (this.locator != null) {
                if (enabled) {
                    ObserverHub.getInstance().register(this, "CurrentLocationPropertyKey",
                            locator, this.locationListener);
                } else {
                    ObserverHub.getInstance().unregister(this);
                }
            } else {
                Log.w(TAG, "Locator has not been set");
            }
        } else {
            Log.w(TAG, "Stopped");
        }
    }

    private ObserverHub.Callback2 locationListener = new ObserverHub.Callback2() {
        @Override
        public void onUpdate() {
            // Reads the locator's latest position on each notification; nothing is passed in with
            // the callback.
            addLocation(fromLocation(locator.getLocation()));
        }
    };

    /**
     * Optional fields the Location lacks become NaN, and a missing speed makes addLocation drop
     * the fix; the timestamp is the wall clock at conversion, not the fix's own time.
     */
    public static LocationData fromLocation(Location location) {
        return new LocationData(
                location.getLatitude(),
                location.getLongitude(),
                location.hasAltitude() ? location.getAltitude() : Double.NaN,
                location.hasBearing() ? location.getBearing() : Float.NaN,
                location.hasSpeed() ? location.getSpeed() : Float.NaN,
                location.hasAccuracy() ? location.getAccuracy() : Float.NaN,
                System.currentTimeMillis()
        );
    }

    public void start() {
        if (!isRunning()) {
            setRunning(true);
            updateListening(true);
        }
    }

    public void stop() {
        if (isRunning()) {
            updateListening(false);
            setRunning(false);
        }
    }
}
