/*
 * Keeps weather data current for the device position and tells observers whenever a fetch
 * completes. refresh fetches when an hour has passed since the last request or the position has
 * moved at least 50 km from the last requested spot, and it then re-arms itself on a main-looper
 * handler. While resumed, every locator update also triggers refresh. onResume starts the cycle,
 * and onPause or onStop ends it. getCondition and getTemperature read the repository's cached
 * pair.
 */
package com.renrovel.glass.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.util.Observable;
import java.util.Observer;

import objc.HWGeoCore.jni.HWGeoLocator;

import com.renrovel.glass.common.settings.SettingsStore;
import com.renrovel.glass.core.util.callback.ResultCallback;

public class WeatherUpdater extends Observable
{
    private static final String TAG = WeatherUpdater.class.getSimpleName();

    private static final Integer UPDATE_INTERVAL_MINUTES = 60;
    /**
     * 60 minutes in milliseconds: 60 * 60 * 1000 = 3,600,000, well within int range.
     */
    private static final int UPDATE_INTERVAL_MS = UPDATE_INTERVAL_MINUTES * 60 * 1000;
    /**
     * Distance the position must move within the interval to force an early fetch.
     */
    private static final int DISTANCE_THRESHOLD_METERS = 50000;

    /**
     * Stays 0 until the first fetch, so the first isUpdateDue check sees an elapsed time far
     * beyond the interval and always fetches.
     */
    private long lastUpdateMillis = 0;

    private final Context context;
    private final SettingsStore store;
    private final HWGeoLocator locator;

    private final Handler handler;
    private final WeatherSource weatherSource;

    /**
     * Runs on the main thread after each fetch. setChanged is required because Observable delivers
     * nothing unless it has been called; observers then read the new values through getCondition
     * and getTemperature.
     */
    private final ResultCallback<Pair<WeatherCondition, Float>> weatherCallback
        = new ResultCallback<Pair<WeatherCondition, Float>>() {
        @Override
        public void onResult(Pair<WeatherCondition, Float> result) {
            Log.d(TAG, "Got weather: " + result.first + "" + result.second);
            setChanged();
            notifyObservers();
        }
    };

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Any locator update re-runs refresh, which cancels the pending timer and schedules it again.
     */
    private final Observer locationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            refresh();
        }
    };

    public WeatherUpdater(Context context, SettingsStore store,
                          HWGeoLocator locator) {
        this.context = context;
        this.store = store;
        this.locator = locator;
        this.weatherSource = new WeatherRepository(store);

        // Bound to the main looper, so timer-triggered refreshes always run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void onCreate() {
    }

    public void onPause() {
        onStop();
    }

    public void onResume() {
        // The observer is registered before the first refresh, so location changes can trigger
        // fetches from then on.
        locator.addObserver(locationObserver);
        refresh();
    }

    private void refresh() {
        // Cancelling first keeps at most one refresh pending, however many triggers arrive.
        handler.removeCallbacks(refreshTask);

        Log.i(TAG, "Checking if a weather update required");
        if (isUpdateDue()) {
            double[] location = new double[]{
                locator.getCurrentLocation().getLatitude(),
                locator.getCurrentLocation().getLongitude()
            };
            // Taken when the request is sent, not when it completes, so a slow or failed fetch
            // still counts as the update for the next hour.
            lastUpdateMillis = System.currentTimeMillis();

            Log.i(TAG, "Requesting weather");
            weatherSource.fetchWeatherAsync(location[0], location[1],
                weatherCallback);
            // Without this rescheduling, weather would refresh only on location updates or the
            // next onResume.
            handler.postDelayed(refreshTask, UPDATE_INTERVAL_MS);
        } else {
            Log.i(TAG, "No weather update required");
            long delta = System.currentTimeMillis() - lastUpdateMillis;
            // Schedules the next check for when the hour runs out; for example, 20 minutes after
            // the last fetch gives 3,600,000 - 1,200,000 = 2,400,000 ms.
            handler.postDelayed(refreshTask, UPDATE_INTERVAL_MS - delta);
        }
    }

    public void onStop() {
        // Both the observer and the timer are removed, so no refresh runs until onResume.
        locator.deleteObserver(locationObserver);
        handler.removeCallbacks(refreshTask);
    }

    public WeatherCondition getCondition() {
        return weatherSource.getWeather().first;
    }

    /**
     * Math.round on a float rounds halves upward, so 21.5 gives 22 and -3.5 gives -3.
     */
    public int getTemperature() {
        return Math.round(weatherSource.getWeather().second);
    }

    /**
     * Due once the interval has elapsed. Within the interval, it is due only when the current
     * position is at least 50,000 m from the repository's last requested coordinates, which are
     * 0,0 before any fetch.
     */
    private boolean isUpdateDue() {
        boolean result = true;
        if ((System.currentTimeMillis() - lastUpdateMillis) < UPDATE_INTERVAL_MS) {
            double[] oldLocation = weatherSource.getLocation();
            double[] newLocation = new double[]{
                locator.getCurrentLocation().getLatitude(),
                locator.getCurrentLocation().getLongitude()
            };
            result = distanceMeters(oldLocation[0], oldLocation[1],
                newLocation[0], newLocation[1])
                >= DISTANCE_THRESHOLD_METERS;
        }
        return result;
    }

    /**
     * Location.distanceBetween writes the distance in meters into results[0].
     */
    private static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
