package com.briroto.android.hal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.briroto.android.core.GeoPosition;
import com.briroto.android.core.LocationCallback;
import com.briroto.android.core.LocationSettings;
import com.briroto.android.core.Locator;
import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.gms.common.PlayServicesResult;
import com.briroto.android.hal.gms.common.PlayServicesHelper;
import com.briroto.android.hal.services.location.GeofenceClient;
import com.briroto.android.hal.services.location.LocationListener2;
import com.briroto.android.hal.services.location.LocationRequest;
import com.briroto.android.request.Logger2;

/**
 * Locator backed by the Play Services fused provider through the gms wrapper. State is 3 when
 * permission is held and location mode is on, otherwise 2, and it is re-checked on connection
 * events and on each fix.
 */
class LocationProviderFuse implements Locator, Callbacks.LifecycleListener, Callbacks.ResultListener, LocationListener2
{
    /**
     * Context (platform specific).
     */
    private Context context;

    /**
     * Callback listener for sending back location updates.
     */
    private LocationCallback listener;

    /**
     * Current location client.
     */
    private GeofenceClient client;

    /**
     *    Current state of the location provider.
     */
    private int state;

    /**
     *     Current location request.
     */
    private LocationRequest request;

    /**
     * Timer for location permissions.
     */
    private FusePermissionTimer permissionTimer;

    /**
     * Handler used for timer post.
     */
    private Handler handler;

    /**
     * Connection status for fuse (Google Play Services) provider.
     */
    private boolean connected;

    /**
     * Returns whether Google Fuse Provider is available.
     *
     * @param context        context to check with
     *
     * @return                true if available, false otherwise
     */
    public static boolean isFuseAvailable(Context context)
    {
        // Wrap up in try/catch, any failure means not available.
        boolean result = false;
        try
        {
            // Requires Play Services to be present, at least version 4000000, and user-resolvable
            // as reported by the helper. Any exception counts as not available.
            result = (PlayServicesHelper.isAvailable(context) &&
                      PlayServicesHelper.isVersionAtLeast(context, 4000000) && PlayServicesHelper.isUserResolvable(context));
        }
        catch (Throwable t)
        { }
        return result;
    }

    /**
     * Class constructor.
     *
     * @param context        context to create pool with
     */
    public LocationProviderFuse(Context context)
    {
        // Keep reference to context.
        this.context = context;

        // Always start at unknown state.
        state = 1;

        // Track whether we've got an active connection or not.
        connected = false;

        // Populate with initial repeat state.
        setSettings(LocationProvider.createSettings(3));
    }

    /**
     * Starts tracking of locations.
     */
    public void start()
    {
        if (null == client)
        {
            // The client only connects here. Updates are requested later, in onConnected, once the
            // connection is reported.
            client = PlayServicesHelper.createGeofenceClient(context, this, this);
            client.connect();
        }
    }

    /**
     * Stops tracking of locations.
     */
    public void stop()
    {
        if (null != client)
        {
            client.disconnect();
            client = null;
            // connected is cleared together with the client so that requestUpdates and
            // getLastKnownLocation do not touch a disconnected client.
            connected = false;
        }
    }

    /**
     * Returns whether we are currently scanning for locations or not.
     *
     * @return        true if running, false otherwise
     */
    public boolean isRunning()
    {
        return (null != client);
    }

    /**
     * Returns the last known native location.
     *
     * @return        last known native location
     */
    public GeoPosition getLastKnownLocation()
    {
        // Start with clean slate.
        GeoPosition posn = null;

        // If not connected or no permission granted, return nothing.
        if ((null != client) && connected && LocationProvider.hasLocationPermission(context))
        {
            // Returns null until connected. Unlike LocationProvider, this does not fall back to
            // the platform manager.
            Location location = client.getLastLocation();
            if (null != location)
            {
                posn = LocationProvider.toGeoPosition(location);
            }
        }

        return posn;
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
     * Update new repeat interval and distance setting at runtime. This
     * will take effect immediately on any current request.
     *
     * @param settings      location settings to use
     */
    public void setSettings(LocationSettings settings)
    {
        if (null == settings)
        {
            // Null settings fall back to priority 3 settings. An unknown priority would make
            // createSettings return null, and createRequest would then throw.
            settings = LocationProvider.createSettings(3);
        }

        // Create request from passed in settings.
        request = createRequest(settings);

        // And make request for updates.
        requestUpdates();
    }

    /**
     * Helper to globally request location updates.
     *
     */
    protected void requestUpdates()
    {
        // If no permission granted, this will fail. Bail immediately.
        if (LocationProvider.hasLocationPermission(context) && connected)
        {
            // Before connection the request is only stored. onConnected sends it once connected.
            client.requestLocationUpdates(request, this);
        }
    }

    /**
     * Helper to build up native request object from a LocationSettings object.
     *
     * @param settings        location settings to convert
     *
     * @return                new native request object
     */
    protected LocationRequest createRequest(LocationSettings settings)
    {
        LocationRequest request = LocationRequest.create();
        request.setPriority(settings.getPriority());
        // Only priority and interval reach the fused request. Distance, accuracy and flags from
        // the settings are not used.
        request.setInterval(settings.getInterval());
        return request;
    }

    /**
     * Central point to handle updates to the location provider's state.
     *
     * @param value        new state of the provider
     */
    protected void setState(int value)
    {
        if (value != state)
        {
            // If state is changing, send notification.
            state = value;

            // And let any registered listeners know about this change.
            if (null != listener)
            {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Helper to trigger updating of state.
     *
     */
    private void updateState()
    {
        // Simple check to determine if correct permissions are set.
        boolean permissionSet = LocationProvider.hasLocationPermission(context);
        boolean locationSet = isLocationModeEnabled();

        // Update state.
        if ((permissionSet) && (locationSet))
        {
            setState(3);
        }
        else
        {
            setState(2);
        }
    }

    /**
     * Checks whether location services are enabled in the system settings.
     *
     * @return          true if location can be used; otherwise false
     */
    @SuppressWarnings("deprecation")
    private boolean isLocationModeEnabled()
    {
        // Android 4.4+ uses a different way to let the user specify which services they use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Fall back to the providers check if the setting is missing.
            try
            {
                // On KitKat and later a LOCATION_MODE other than 0 counts as enabled. If the
                // setting is missing, the older check below is used.
                int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return (0 != mode);
            }
            catch (Settings.SettingNotFoundException e) { }
        }

        // Trigger check for whether providers are enabled.
        String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // The older check requires GPS to be among the allowed providers, so network-only location
        // counts as disabled.
        return providers.contains(LocationManager.GPS_PROVIDER);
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
            permissionTimer = new FusePermissionTimer(source);

            // Create timer handler if we haven't had to till now.
            if (null == handler)
            {
                // The handler is created lazily, on the thread of the first caller, because the
                // constructor does not create one.
                handler = new Handler();
            }

            // Try to handle from posting handler.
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
     * Handles a new location from the fused provider.
     *
     * @param loc        new native location
     */
    public void onLocationChanged(Location loc)
    {
        if (null != listener)
        {
            GeoPosition position = LocationProvider.toGeoPosition(loc);
            // State is re-evaluated on every fix, so a permission or settings change shows up with
            // the next location.
            updateState();
            listener.onLocation(position);
        }
    }

    /**
     * Handle connection received.
     *
     * @param bundle        connection extras
     */
    public void onConnected(Bundle bundle)
    {
        // We're fully connected.
        connected = true;
        updateState();

        // Once connected, try to request location updates.
        if (!LocationProvider.hasLocationPermission(context))
        {
            // Without permission a timer waits for it. The timer then requests updates directly
            // instead of reconnecting.
            startPermissionTimer(this);
        }
        else
        {
            client.requestLocationUpdates(request, this);
        }
    }

    /**
     * Handle connection error.
     */
    public void onError()
    {
        // Notfiy we've got an error of some kind.
        updateState();

        // Stop permissions timer and let's bail.
        stopPermissionTimer();
        // A connection error leaves the client in place, so isRunning stays true until stop() is
        // called.
        connected = false;
    }

    /**
     * Handle connection complete.
     */
    public void onComplete()
    {
        // Handle a completed connection by storing off connected state.
        connected = false;
    }

    /**
     * Handle any unhandled connection results.
     *
     * @param result        connection result
     */
    public void onResult(PlayServicesResult result)
    {
        // Notfiy we've got an error of some kind.
        updateState();
    }

    /**
     * Returns a name more descriptive than "based on object reference"
     * that is useful for debugging.
     *
     * @return friendly name for provider
     */
    public String toString()
    {
        return "com.briroto.android.hal.LocationProviderFuse";
    }

    /**
     * Polls for permission every 15 s. Once permission is granted it requests updates on the
     * existing client and refreshes state, instead of calling start().
     */
    private class FusePermissionTimer implements Runnable
    {
        /**
	     * Provider to call out to once permission is granted.
	     */
	    private Locator callback;

        /**
         * Constructor.
         */
        public FusePermissionTimer(Locator callback)
        {
            this.callback = callback;
        }

        public void run()
        {
            // No longer need to track this timer.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[PermissionTimer] Permission timer fired");
            permissionTimer = null;

            // Still no permission? Start another timer.
            if (!LocationProvider.hasLocationPermission(context))
            {
                startPermissionTimer(callback);
            }
            else
            {
                // Otherwise, try to startup.
                if (null != client)
                {
                    // The client is checked because stop() may have cleared it while the timer was
                    // pending.
                    client.requestLocationUpdates(request, LocationProviderFuse.this);
                }
                updateState();
            }
        }
    }
}
