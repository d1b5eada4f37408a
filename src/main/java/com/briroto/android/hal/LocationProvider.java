package com.briroto.android.hal;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.briroto.android.core.GeoPosition;
import com.briroto.android.core.LocationCallback;
import com.briroto.android.core.LocationSettings;
import com.briroto.android.core.Locator;
import com.briroto.android.request.GeoLocation;
import com.briroto.android.request.Logger2;

import java.util.List;

/**
 * Locator backed directly by the platform LocationManager. GPS, network and passive listeners run
 * side by side, and network updates are dropped while GPS keeps delivering accepted fixes. State
 * values used here are 1 (initial and after enable or AVAILABLE), 2 (disabled), 3 (a fix was
 * accepted) and 4 (out of service or temporarily unavailable).
 */
public class LocationProvider implements Locator
{
    /**
     * Time span (ms) beyond which a location is considered significantly newer
     * or older than another one.
     */
    private final static int GPS_IDLE_TIMEOUT = 2 * 60 * 1000;

    /**
     * Priority constants.
     */
    public static final int PRIORITY_HIGH        = 0;
    /**
     * Every priority constant is 0, so these names cannot tell priorities apart. createSettings
     * switches on the literal values 0 to 3 instead.
     */
    public static final int PRIORITY_BALANCED    = 0;
    public static final int PRIORITY_LOW         = 0;
    public static final int PRIORITY_PASSIVE     = 0;
    public static final int PRIORITY_NONE        = 0;
    public static final int PRIORITY_DEFAULT     = 0;

    /**
     * Context (platform specific).
     */
    private Context context;

    /**
     * Callback listener for sending back location updates.
     */
    private LocationCallback listener;

    /**
     * Location manager for starting up and shutting down location listeners.
     */
    private LocationManager locationManager;

    /**
     * Current settings.
     */
    private LocationSettings settings;

    /**
     * Last location notified.
     */
    private Location lastLocation;

    /**
     * Provider state listeners.
     */
    private NetworkListener networkListener;
    /**
     * Each listener field is non-null only while that listener is registered. The start and stop
     * helpers test it to avoid registering twice.
     */
    private GpsListener gpsListener;
    private PassiveListener passiveListener;

    /**
     * Timer for gps inactivity.
     */
    private GpsIdleTimer gpsIdleTimer;

    /**
     * Timer for location permissions.
     */
    private PermissionTimer permissionTimer;

    /**
     * Handler used for timer post.
     */
    private Handler handler;

    /**
     * Flag to indicate whether network location updates are enabled, by default
     * it's on unless configured otherwise in settings.
     */
    private boolean networkEnabled;

    /**
     * Flag to indicate whether GPS location updates are enabled, by default it's
     * on unless configured otherwise in settings.
     */
    private boolean gpsEnabled;

    /**
     * Flag to indicate whether passive location updates are enabled, by default
     * it's off unless configured otherwise in settings.
     */
    private boolean passiveEnabled;

    /**
     * Flag for tracking whether gps is actively providing updates.
     */
    private boolean gpsActive;

    /**
     * Current combined state.
     */
    private int state;

    /**
     * Current network state.
     */
    private int networkState;

    /**
     * Current GPS state.
     */
    private int gpsState;

    /**
     * Class constructor.
     *
     * @param context        context to create pool with
     */
    public LocationProvider(Context context)
    {
        // Keep reference to context.
        this.context = context;

        // Set initial status.
        networkState = state = 1;
        // Both providers and the combined state start at 1, so updateState sees them as equal and
        // no change is reported until a provider moves.
        gpsState = 1;

        // Create timer handler.
        handler = new Handler();

        // Store off last known location.
        lastLocation = null;

        // By default gps is initially inactive.
        gpsActive = false;

        // Populate with initial repeat state.
        setSettings(null);
    }

    /**
     * Starts tracking of locations.
     */
    public void start()
    {
        // Calling start again while running does nothing, because locationManager being non-null
        // marks the running state.
        if (null == locationManager)
        {
            // If no permission granted, start timer.
            if (!hasLocationPermission(context))
            {
                // Without permission the manager stays null, so isRunning reports false. The
                // permission timer calls start again every 15 s until permission is granted.
                startPermissionTimer(this);
                return;
            }

            // Throwable is caught, so a failing system service or listener registration cannot
            // escape to the caller. stop() then undoes whatever was already registered.
            try
            {
                // Get location manager.
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                // GPS starts first. startNetwork is skipped while gpsActive is true, which is
                // still false here, so network starts as well.
                startGps();
                startNetwork();
                startPassive();
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);

                // Cleanup in case anything was partially setup above.
                stop();
            }
        }
    }

    /**
     * Stops tracking of locations.
     */
    public void stop()
    {
        // Cleanup permission timer if it's running.
        stopPermissionTimer();

        // stop on an instance that is not running only cancels the permission timer.
        if (null != locationManager)
        {
            try
            {
                stopNetwork();
                stopGps();
                stopPassive();
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);
            }
            // The manager is cleared even if removing a listener threw, so isRunning goes false
            // and a later start sets everything up again.
            locationManager = null;
        }
    }

    /**
     * Returns whether we are currently scanning for locations or not.
     *
     * @return        true if running, false otherwise
     */
    public boolean isRunning()
    {
        return (null != locationManager);
    }

    /**
     * Returns the last location we known about.
     *
     * @return        last location we known about
     */
    public GeoPosition getLastKnownLocation()
    {
        // Start with clean slate.
        Location location = null;

        // If no permission granted, return nothing.
        if (!hasLocationPermission(context))
        {
            // Returns null, not an exception, when permission is missing. A fresh manager is
            // fetched so this works even when tracking is not running.
            return null;
        }

        // Wrap with try/catch in case anything goes wrong.
        try
        {
            // Get location manager.
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            // Find best last known location (most recent of good enough accuracy).
            List<String> providers = locationManager.getProviders(true);
            // Only enabled providers are asked. The best fix is picked with the same rules as live
            // updates, and the first non-null fix always wins against the initial null.
            for (String provider : providers)
            {
                Location check = locationManager.getLastKnownLocation(provider);
                if ((null != check) && isBetterLocation(check, location))
                {
                    location = check;
                }
            }
        }
        catch (Throwable t)
        {
        }

        // Return converted location.
        return ((null == location) ? null : toGeoPosition(location));
    }

    /**
     * Sets the updates listener to use.
     *
     * @param listener      listener to use
     */
    public void setListener(LocationCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Update new repeat interval and/or distance setting at runtime. This
     * will take effect immediately on any current request.
     *
     * @param settings      location settings to use
     */
    public void setSettings(LocationSettings settings)
    {
        // Store off settings.
        this.settings = settings;

        // And parse flags for which providers to enable.
        if (null != this.settings)
        {
            // Bit 1 enables network, bit 2 GPS and bit 4 passive. A flags value of 0 turns all
            // three off. createSettings enables network and GPS.
            int flags = this.settings.getFlags();
            networkEnabled = (0 != (flags & 1));
            gpsEnabled = (0 != (flags & 2));
            passiveEnabled = (0 != (flags & 4));
        }
        else
        {
            // Null settings mean network plus GPS without passive. The constructor relies on this
            // by passing null.
            networkEnabled = true;
            gpsEnabled = true;
            passiveEnabled = false;
        }

        // Restart after resetting repeat settings (and whether certain providers
        // are enabled or disabled).
        restart();
    }

    /**
     * Helper to convert from generic priority settings to GPS specific provider.
     *
     * @param priority        priority to convert from
     *
     * @return                converted value
     */
    public static LocationSettings createSettings(int priority)
    {
        // An unknown priority returns null. A null result passed to setSettings in this class
        // selects the default providers.
        LocationSettingsImpl settings = null;
        switch (priority)
        {
            // Priority 0 is the only case that uses mode 1. The other cases differ only in the
            // stored priority.
            case 0:
                settings = new LocationSettingsImpl();
                settings.setPriority(priority);
                settings.setMode(1);
                settings.setConcurrency(3);
                settings.setAccuracy(100);
                settings.setDistance(0.0);
                settings.setFlags(3);
                break;

            case 1:
                settings = new LocationSettingsImpl();
                settings.setPriority(priority);
                settings.setMode(0);
                settings.setConcurrency(3);
                settings.setAccuracy(100);
                settings.setDistance(0.0);
                settings.setFlags(3);
                break;

            case 2:
                settings = new LocationSettingsImpl();
                settings.setPriority(priority);
                settings.setMode(0);
                settings.setConcurrency(3);
                settings.setAccuracy(100);
                settings.setDistance(0.0);
                settings.setFlags(3);
                break;

            case 3:
                settings = new LocationSettingsImpl();
                settings.setPriority(priority);
                settings.setMode(0);
                settings.setConcurrency(3);
                settings.setAccuracy(100);
                settings.setDistance(0.0);
                settings.setFlags(3);
                break;

            default:
                // No settings for unknown priorities.
                break;
        }
        return settings;
    }

    /**
     * Handle incoming location event.
     *
     * @param name        name of listener for packaging source
     * @param location    new location
     *
     * @return            true if the event was accepted as a new location, false if skipped
     */
    protected boolean updateLocation(String name, Location location)
    {
        // If this event was a new location, send it along (othwise it's iffy).
        boolean update = false;
        // With no listener set, fixes are dropped and lastLocation does not move, so the first fix
        // after a listener is set is judged against the old best.
        if (null != listener)
        {
            // lastLocation is shared by all three listeners, so a fix from one provider has to
            // beat the best fix from any provider.
            if (isBetterLocation(location, lastLocation))
            {
                // Store for safe keeping moving forward.
                lastLocation = location;

                // Forward it along as a new location.
                GeoPosition posn = toGeoPosition(location);
                listener.onLocation(posn);

                // This was accepted as a new location.
                update = true;
            }
        }

        return update;
    }

    /**
     * Helper to convert a native Android location to a position object.
     *
     * @param location        native location to convert
     *
     * @return                converted location
     */
    public static GeoPosition toGeoPosition(Location location)
    {
        // Missing optional fields become NaN instead of 0, so a real zero speed, bearing or
        // altitude can be told apart from absent data. The last field is always NaN.
        return new GeoLocation(
            location.getTime(),
            location.getLatitude(),
            location.getLongitude(),
            (location.hasSpeed() ? location.getSpeed() : Float.NaN),
            (location.hasBearing() ? location.getBearing() : Float.NaN),
            (location.hasAltitude() ? (float)location.getAltitude() : Float.NaN),
            (location.hasAccuracy() ? location.getAccuracy() : Float.NaN),
            Float.NaN);
    }

    /**
     * Update combined state, notifying listeners as needed.
     *
     * @param value        new combined state
     */
    private void setState(int value)
    {
        // If state is changing, send notification.
        if (value != state)
        {
            // Update state.
            state = value;

            // And let any registered listeners know about this change.
            if (null != listener)
            {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Update the combined state from the states of the two providers.
     *
     */
    private void updateState()
    {
        // Equal provider states pass straight through. Otherwise 3 wins over 1, and 1 wins over
        // anything else. For example, network 2 and GPS 4 combine to 4, while network 3 and GPS 2
        // combine to 3.
        if (networkState == gpsState)
        {
            setState(gpsState);
        }
        else if ((3 == networkState) || (3 == gpsState))
        {
            setState(3);
        }
        else if ((1 == networkState) || (1 == gpsState))
        {
            setState(1);
        }
        else
        {
            setState(4);
        }
    }

    /**
     * Central point to handle updates to the location provider's state.
     *
     * @param value        new state of the provider
     */
    protected void setNetworkState(int value)
    {
        // Once a fix has set the state to 3, a later "available/enabled" (1) cannot knock it back
        // to unknown. Only 2 or 4 can lower it.
        if ((value != networkState) && !((1 == value) && (3 == networkState)))
        {
            networkState = value;
            updateState();
        }
    }

    /**
     * Central point to handle updates to the location provider's state.
     *
     * @param value        new state of the provider
     */
    protected void setGpsState(int value)
    {
        if ((value != gpsState) && !((1 == value) && (3 == gpsState)))
        {
            gpsState = value;
            updateState();
        }
    }

    /**
     * Helper to get whether location permissions are currently granted or not.
     *
     * @param context        platform specific context
     *
     * @return                true if location permissions are granted, false otherwise
     */
    public static boolean hasLocationPermission(Context context)
    {
        // Either fine or coarse location permission is enough.
        return PlatformContext.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
               PlatformContext.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Helper to start network listener, if necessary and if enabled.
     *
     */
    protected void startNetwork()
    {
        // Network stays off while GPS is delivering fixes. The GPS idle timer restarts it after
        // GPS goes quiet.
        if (!gpsActive && (null == networkListener) && networkEnabled)
        {
            networkListener = new NetworkListener();
            // Network and passive request updates with no minimum time or distance. Only GPS uses
            // the interval and distance from settings.
            networkListener.start(locationManager, 0, 0);
        }
    }

    /**
     * Helper to stop network listener, if necessary.
     *
     */
    protected void stopNetwork()
    {
        if (null != networkListener)
        {
            // Only the listener clears networkState back to 1, and updateState is not called, so
            // the combined state may lag until the next change.
            networkListener.stop(locationManager);
            networkListener = null;
        }
    }

    /**
     * Helper to start passive listener, if necessary and if enabled.
     *
     */
    protected void startPassive()
    {
        if ((null == passiveListener) && passiveEnabled)
        {
            passiveListener = new PassiveListener();
            passiveListener.start(locationManager, 0, 0);
        }
    }

    /**
     * Helper to stop passive listener, if necessary.
     *
     */
    protected void stopPassive()
    {
        if (null != passiveListener)
        {
            passiveListener.stop(locationManager);
            passiveListener = null;
        }
    }

    /**
     * Helper to start satellite listener, if necessary and if enabled.
     *
     */
    protected void startGps()
    {
        // Settings are read at start time, so new interval or distance values take effect only
        // through restart().
        if ((null == gpsListener) && gpsEnabled)
        {
            // By default no repeat interval or distance preference.
            long time = 0;
            float distance = 0;

            // Break out repeat interval and distance settings, if available.
            if (null != settings)
            {
                time = settings.getInterval();
                // LocationSettings distance is a double and is narrowed to float for the platform
                // call.
                distance = (float)settings.getDistance();
            }

            // And startup GPS listener.
            gpsListener = new GpsListener();
            gpsListener.start(locationManager, time, distance);
        }
    }

    /**
     * Helper to stop GPS listener, if necessary.
     *
     */
    protected void stopGps()
    {
        if (null != gpsListener)
        {
            gpsListener.stop(locationManager);
            gpsListener = null;
        }
    }

    /**
     * Helper to start GPS idle timer using default timeout.
     *
     */
    protected void startGpsIdleTimer()
    {
        // Only one idle timer runs at a time, and a second call while it is pending does not push
        // the deadline back. The delay is a fixed 10 s, not GPS_IDLE_TIMEOUT.
        if (null == gpsIdleTimer)
        {
            // Use default timeout for the GPS provider.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationProvider] Starting location timer");

            // Store off new timer and schedule.
            gpsIdleTimer = new GpsIdleTimer();
            // postDelayed returns false when the handler's looper is exiting. Clearing the field
            // then lets a later call try again.
            if (!handler.postDelayed(gpsIdleTimer, 10000))
            {
                gpsIdleTimer = null;
            }
        }
    }

    /**
     * Helper to stop GPS inactivity timer. This also disables any running
     * recurring timer, effectively cutting off all new invocations.
     *
     */
    protected void stopGpsIdleTimer()
    {
        // Safe to call repeatedly. GpsListener.stop calls this every time, even when it was not
        // active.
        if (null != gpsIdleTimer)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationProvider] Stopping location timer");
            handler.removeCallbacks(gpsIdleTimer);
            gpsIdleTimer = null;
        }
    }

    /**
     * Helper to start permission timer.
     *
     * @param source        location provider to call out to on callback
     */
    protected void startPermissionTimer(Locator source)
    {
        // Create new timer, if not already running.
        if (null == permissionTimer)
        {
            // Use default timeout for the permissions provider.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationProvider] Starting permission timer");

            // Store off new timer and schedule.
            permissionTimer = new PermissionTimer(source);
            // Permission is polled every 15 s. Each firing schedules the next one until permission
            // shows up or stop() cancels it.
            if (!handler.postDelayed(permissionTimer, 15 * 1000))
            {
                permissionTimer = null;
            }
        }
    }

    /**
     * Helper to stop permission timer. This also disables any running
     * recurring timer, effectively cutting off all new invocations.
     *
     */
    protected void stopPermissionTimer()
    {
        if (null != permissionTimer)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationProvider] Stopping permission timer");
            handler.removeCallbacks(permissionTimer);
            permissionTimer = null;
        }
    }

    /**
     * Cycle location providers.
     *
     */
    protected void restart()
    {
        // Stop all location updates.
        stopGps();
        // Stop order does not matter here. GPS is stopped first so that gpsActive is cleared
        // before network is considered again in startNetwork.
        stopNetwork();
        stopPassive();

        // Reset last location to ensure any new (and potentially lesser
        // accurate) locations can come through.
        lastLocation = null;

        // If still active, restart, otherwise leave this dead in the water.
        if (null != locationManager)
        {
            // Same start order as start(). GPS has just been stopped, so gpsActive is false and
            // network will be started if it is enabled.
            startGps();
            startNetwork();
            startPassive();
        }
    }

    /**
     * Determines whether a location is better than the current best one,
     * based on its age, accuracy and provider.
     *
     * @param location                new location to check
     * @param currentBestLocation     current best location, may be null
     *
     * @return                        true if the new location is better
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        // Anything is better than nothing.
        if (null == currentBestLocation)
        {
            // A null best accepts anything. The new location itself must not be null, because its
            // getTime is called without a check.
            return true;
        }

        // Compare ages of the two locations.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // The 2-minute window is 120000 ms. A fix more than 2 min newer always wins, and one more
        // than 2 min older always loses, whatever its accuracy.
        boolean isSignificantlyNewer = (timeDelta > GPS_IDLE_TIMEOUT);
        boolean isSignificantlyOlder = (timeDelta < -GPS_IDLE_TIMEOUT);
        boolean isNewer = (timeDelta > 0);

        if (isSignificantlyNewer)
        {
            return true;
        }
        else if (isSignificantlyOlder)
        {
            return false;
        }

        // Compare accuracies of the two locations.
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = (accuracyDelta > 0);
        boolean isMoreAccurate = (accuracyDelta < 0);
        // A fix up to 200 m less accurate is still taken if it is newer and from the same
        // provider. Example: new 250 m against best 100 m gives a delta of 150, accepted from the
        // same provider only.
        boolean isSignificantlyLessAccurate = (accuracyDelta > 200);
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // A more accurate fix wins even when it is slightly older, up to 2 min.
        if (isMoreAccurate)
        {
            return true;
        }
        else if (isNewer && !isLessAccurate)
        {
            return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two provider names are the same (null safe).
     */
    private boolean isSameProvider(String provider1, String provider2)
    {
        // Null-safe comparison: two null provider names count as the same provider.
        return (null == provider1) ? (null == provider2) : provider1.equals(provider2);
    }

    /**
     * Polls for location permission and calls start() on the given Locator once permission is
     * granted.
     */
    private class PermissionTimer implements Runnable
    {
        /**
	     * Provider to start once permission is granted.
	     */
	    private Locator callback;

        /**
         * Constructor.
         */
        public PermissionTimer(Locator callback)
        {
            this.callback = callback;
        }

        /**
         * Run handler whenever the permission timer is fired.
         */
        public void run()
        {
            // No longer need to track this timer.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[PermissionTimer] Permission timer fired");
            // The field is cleared before rescheduling so that startPermissionTimer does not see a
            // timer that is still pending and skip.
            permissionTimer = null;

            // Still no permission? Start another timer.
            if (!hasLocationPermission(context))
            {
                startPermissionTimer(callback);
            }
            else
            {
                // Otherwise, try to startup.
                callback.start();
            }
        }
    }

    /**
     * Fires 10 s after GPS reports being disabled or not available without a fix arriving in
     * between. It hands fixes back to the network provider.
     */
    private class GpsIdleTimer implements Runnable
    {
        /**
         * Run handler whenever the location timer is fired.
         */
        public void run()
        {
            // No longer need to track this timer.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GpsIdleTimer] Location timer fired");
            // gpsActive is reset before startNetwork, because startNetwork refuses to run while
            // GPS counts as active.
            gpsIdleTimer = null;

            // Notify that gps is no longer actively providing updates.
            gpsActive = false;

            // Startup network updates.
            startNetwork();
        }
    }

    /**
     * Network-provider listener. An accepted fix raises networkState to 3, and status callbacks
     * map to states 2, 4 and 1.
     */
    private class NetworkListener implements LocationListener
    {
        /**
         * Flag indicating whether listener running or not.
         */
        protected boolean active = false;

        /**
         * Helper to start location updates from the network provider.
         *
         * @param locationManager        manager to start with
         * @param minTime                minimum time interval between location updates (ms)
         * @param minDistance            minimum distance interval between location updates (meters)
         *
         * @return true if started successfully, false otherwise
         */
        protected boolean start(LocationManager locationManager, int minTime, int minDistance)
        {
            // If no permission granted, this will fail. Bail immediately.
            if (!hasLocationPermission(context))
            {
                return false;
            }

            // Attempt to start updates.
            try
            {
                // active is set before the request so that a second start does nothing. If the
                // request throws, active is cleared again and false is returned.
                if (!active)
                {
                    active = true;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
                }
            }
            catch (Throwable t)
            {
                active = false;
                Logger2.logException(t, false);
            }
            return active;
        }

        /**
         * Helper to stop location updates from the network provider.
         *
         * @param locationManager        manager to remove updates from
         */
        protected void stop(LocationManager locationManager)
        {
            if (active)
            {
                try
                {
                    locationManager.removeUpdates(this);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
                active = false;

                // Provider is now in unknown state.
                networkState = 1;
            }
        }

        /**
         * Handles a detected location. Logic handles verification of latest
         * position as well as general algorithm for whether a new location
         * should be accepted or not.
         *
         * @param location        newly detected location
         */
        public void onLocationChanged(Location location)
        {
            // Exceptions are logged and swallowed so that a failing listener callback cannot break
            // the platform's dispatch loop.
            try
            {
                // If this event was accepted as a new location, update the provider state.
                if ((null != location) && updateLocation("NETWORK", location))
                {
                    // Record location update so we can qualify status changes.
                    setNetworkState(3);
                }
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);
            }
        }

        /**
         * Handles when a provider has been disabled.
         *
         * @param provider        name of the provider
         */
        public void onProviderDisabled(String provider)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ProviderNetwork::onProviderDisabled] - " + provider);
            // Disabled (2) replaces even state 3. Only a new value of 1 is blocked from lowering
            // state 3.
            setNetworkState(2);
        }

        /**
         * Handle when a provider becomes enabled.
         *
         * @param provider        name of the provider
         */
        public void onProviderEnabled(String provider)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ProviderNetwork::onProviderEnabled] - " + provider);
            setNetworkState(1);
        }

        /**
         * Handles when the status of a provider has changed.
         *
         * @param provider        name of the provider
         * @param status        new status for the provider
         * @param extras        bundle of additional extras
         */
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Output new status for any listeners listening in.
            if (android.location.LocationProvider.OUT_OF_SERVICE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderNetwork::onStatusChanged] - OUT_OF_SERVICE, " + provider);
                // Out of service and temporarily unavailable both map to 4.
                setNetworkState(4);
            }
            else if (android.location.LocationProvider.TEMPORARILY_UNAVAILABLE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderNetwork::onStatusChanged] - TEMPORARILY_UNAVAILABLE, " + provider);
                setNetworkState(4);
            }
            else if (android.location.LocationProvider.AVAILABLE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderNetwork::onStatusChanged] - AVAILABLE, " + provider);
                setNetworkState(1);
            }
            else
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderNetwork::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
            }
        }
    }

    /**
     * GPS listener. An accepted fix marks GPS active and stops network. Losing GPS starts the idle
     * timer so that network comes back.
     */
    private class GpsListener implements LocationListener
    {
        /**
         * Flag indicating whether listener running or not.
         */
        protected boolean active = false;

        /**
         * Helper to start location updates from the gps provider. If the
         * provider cannot be accessed, for whatever reason, then nothing
         * is implicitly starged.
         *
         * @param locationManager        manager to start with
         * @param minTime                minimum time interval between location updates (ms)
         * @param minDistance            minimum distance interval between location updates (meters)
         *
         * @return true if started successfully, false otherwise
         */
        protected boolean start(LocationManager locationManager, long minTime, float minDistance)
        {
            // Attempt to start updates.
            try
            {
                // Unlike network, the permission check runs only when not already active. An
                // active listener returns true without checking again.
                if (!active)
                {
                    // If no permission granted, this will fail. Bail immediately.
                    if (!hasLocationPermission(context))
                    {
                        return false;
                    }

                    active = true;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
                }
            }
            catch (Throwable t)
            {
                active = false;
                Logger2.logException(t, false);
            }
            return active;
        }

        /**
         * Helper to stop location updates from the gps provider.
         *
         * @param locationManager        manager to remove updates from
         */
        protected void stop(LocationManager locationManager)
        {
            if (active)
            {
                try
                {
                    locationManager.removeUpdates(this);
                    Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::stop] Updates removed");
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
                active = false;

                // Provider is in unknown state.
                gpsState = 1;
            }

            // Stop idle timer if it's active.
            stopGpsIdleTimer();

            // In any case, as soon as gps is stopped, then it's no longer
            // actively pushing updates.
            gpsActive = false;
        }

        /**
         * Handles a detected location. Logic handles verification of latest
         * position as well as general algorithm for whether a new location
         * should be accepted or not.
         *
         * @param location        newly detected location
         */
        public void onLocationChanged(Location location)
        {
            try
            {
                // If this event was a new location, notify satellite is currently
                // providing updates.
                if ((null != location) && updateLocation("GPS", location))
                {
                    // Record location update so we can qualify status changes.
                    setGpsState(3);

                    // And finally notify that we have a gps lock going.
                    stopGpsIdleTimer();
                    // Network is shut down only after a GPS fix is accepted, not just received. A
                    // GPS fix that loses to a better network fix leaves network running.
                    gpsActive = true;
                    stopNetwork();
                }
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);
            }
        }

        /**
         * Handles when a provider has been disabled.
         *
         * @param provider        name of the provider
         */
        public void onProviderDisabled(String provider)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onProviderDisabled] - " + provider);
            // The idle timer starts only while updates are registered, so a stopped listener
            // cannot revive network.
            if (active)
            {
                startGpsIdleTimer();
            }
            setGpsState(2);
        }

        /**
         * Handle when a provider becomes enabled.
         *
         * @param provider        name of the provider
         */
        public void onProviderEnabled(String provider)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onProviderEnabled] - " + provider);
            setGpsState(1);
        }

        /**
         * Handles when the status of a provider has changed.
         *
         * @param provider        name of the provider
         * @param status        new status for the provider
         * @param extras        bundle of additional extras
         */
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Output new status for any listeners listening in.
            if (android.location.LocationProvider.OUT_OF_SERVICE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onStatusChanged] - OUT_OF_SERVICE, " + provider);
                setGpsState(4);
            }
            else if (android.location.LocationProvider.TEMPORARILY_UNAVAILABLE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onStatusChanged] - TEMPORARILY_UNAVAILABLE, " + provider);
                setGpsState(4);
            }
            else if (android.location.LocationProvider.AVAILABLE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onStatusChanged] - AVAILABLE, " + provider);
                setGpsState(1);
            }
            else
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
            }

            // If not available, start idle timer.
            if (android.location.LocationProvider.AVAILABLE != status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderGps::onStatusChanged] Not AVAILABLE");
                // Any status other than AVAILABLE, including unknown codes, starts the 10 s idle
                // timer. AVAILABLE does not cancel a timer that is already pending.
                if (active)
                {
                    startGpsIdleTimer();
                }
            }
        }
    }

    /**
     * Passive listener. It only passes on fixes that other apps requested and never changes
     * provider state.
     */
    private class PassiveListener implements LocationListener
    {
        /**
         * Flag indicating whether listener running or not.
         */
        protected boolean active = false;

        /**
         * Helper to start location updates from the passive provider.
         *
         * @param locationManager        manager to start with
         * @param minTime                minimum time interval between location updates (ms)
         * @param minDistance            minimum distance interval between location updates (meters)
         *
         * @return true if started successfully, false otherwise
         */
        protected boolean start(LocationManager locationManager, int minTime, int minDistance)
        {
            // Attempt to start updates.
            try
            {
                // If no permission granted, this will fail. Bail immediately.
                if (!hasLocationPermission(context))
                {
                    return false;
                }

                if (!active)
                {
                    active = true;
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, this);
                }
            }
            catch (Throwable t)
            {
                active = false;
                Logger2.logException(t, false);
            }
            return active;
        }

        /**
         * Helper to stop location updates from the passive provider.
         *
         * @param locationManager        manager to remove updates from
         */
        protected void stop(LocationManager locationManager)
        {
            if (active)
            {
                try
                {
                    locationManager.removeUpdates(this);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
                active = false;
            }
        }

        /**
         * Handles a detected location. Logic handles verification of latest
         * position as well as general algorithm for whether a new location
         * should be accepted or not.
         *
         * @param location        newly detected location
         */
        public void onLocationChanged(Location location)
        {
            try
            {
                // If this event was a new location, send it along (othwise it's iffy).
                if (null != location)
                {
                    // The result is ignored. Passive fixes go through the same best-location check
                    // but do not affect any state.
                    updateLocation("PASSIVE", location);
                }
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);
            }
        }

        /**
         * Handles when a provider has been disabled.
         *
         * @param provider        name of the provider
         */
        public void onProviderDisabled(String provider)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ProviderPassive::onProviderDisabled] - " + provider);
        }

        /**
         * Handle when a provider becomes enabled.
         *
         * @param provider        name of the provider
         */
        public void onProviderEnabled(String provider)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ProviderPassive::onProviderEnabled] - " + provider);
        }

        /**
         * Handles when the status of a provider has changed.
         *
         * @param provider        name of the provider
         * @param status        new status for the provider
         * @param extras        bundle of additional extras
         */
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Output new status for any listeners listening in.
            if (android.location.LocationProvider.OUT_OF_SERVICE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderPassive::onStatusChanged] - OUT_OF_SERVICE, " + provider);
            }
            else if (android.location.LocationProvider.TEMPORARILY_UNAVAILABLE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderPassive::onStatusChanged] - TEMPORARILY_UNAVAILABLE, " + provider);
            }
            else if (android.location.LocationProvider.AVAILABLE == status)
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderPassive::onStatusChanged] - AVAILABLE, " + provider);
            }
            else
            {
                Logger2.log(Logger2.LEVEL_INFO, "[ProviderPassive::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
            }
        }
    }

    /**
     * Returns a name more descriptive than "based on object reference"
     * that is useful for debugging.
     *
     * @return friendly name for provider
     */
    public String toString()
    {
        return "com.briroto.android.hal.LocationProvider";
    }
}
