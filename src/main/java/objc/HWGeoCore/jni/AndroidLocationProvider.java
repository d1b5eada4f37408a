/*
 * Feeds Android platform location fixes into a native locator object. The constructor obtains a
 * native handle, detects which providers exist and requests permissions, and calls arriving
 * through JNI then start or stop listening. Three listeners share the hasReceivedLocation flag, so
 * network and passive updates pass through only until GPS has produced a fix. Every accepted fix
 * is stamped with the current device time, compared against lastLocation, wrapped as an HWLocation
 * and handed to native code through setCurrentLocation. Status queries combine the permission
 * state with how many providers are enabled.
 */
package objc.HWGeoCore.jni;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.List;

import objc.HWCore.jni.HWLog;
import objc.jnisupport.jni.JNIObject;

public class AndroidLocationProvider extends JNIObject implements HWGeoLocator.HWGeoLocationProvider {

    /**
     * Chosen once in setupProviders from the providers the device lists; 0 means there is no GPS
     * provider, whatever other providers exist.
     */
    public static final int LocationAvailableModeNoGPS = 0;
    public static final int LocationAvailableModeOnlyGPS = 1;
    public static final int LocationAvailableModeNetworkAndGPS = 2;

    /**
     * Static holder that the constructor does not fill; it stays null until setSharedInstance is
     * called.
     */
    private static AndroidLocationProvider sharedInstance = null;

    protected LocationManager locationManager;
    protected Activity activity;
    protected Context context;
    /**
     * Compared in handleLocation to drop repeated fixes; while it is null, isSameLocation returns
     * false, so every non-null fix is forwarded.
     */
    protected Location lastLocation;

    protected int locationAvailableMode = LocationAvailableModeNoGPS;
    /**
     * Only the GPS listener sets it, so a device without GPS keeps forwarding network or passive
     * fixes for as long as listening lasts.
     */
    private boolean hasReceivedLocation = false;

    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Overwrites the fix time with the device clock, so downstream code sees when the fix
            // was received rather than the provider's own timestamp.
            location.setTime(System.currentTimeMillis());
            if (!hasReceivedLocation)
                hasReceivedLocation = true;
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override
        public void onProviderEnabled(String provider) { handleProviderEnabled(provider); }
        @Override
        public void onProviderDisabled(String provider) { }
    };

    // Network and passive locations are only forwarded until the GPS listener has delivered a fix
    private LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            location.setTime(System.currentTimeMillis());
            if (!hasReceivedLocation)
                handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override
        public void onProviderEnabled(String provider) { handleProviderEnabled(provider); }
        @Override
        public void onProviderDisabled(String provider) { }
    };

    private LocationListener passiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            location.setTime(System.currentTimeMillis());
            if (!hasReceivedLocation)
                handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override
        public void onProviderEnabled(String provider) { handleProviderEnabled(provider); }
        @Override
        public void onProviderDisabled(String provider) { }
    };

    public static AndroidLocationProvider getSharedInstance() {
        return sharedInstance;
    }

    public static void setSharedInstance(AndroidLocationProvider sharedInstance) {
        AndroidLocationProvider.sharedInstance = sharedInstance;
    }

    public int getLocationAvailableMode() {
        return locationAvailableMode;
    }

    /**
     * Wraps an existing native handle without running setupProviders, so locationManager and
     * context stay null for instances built this way.
     */
    protected AndroidLocationProvider(long nativePtr) {
        super(nativePtr);
    }

    /**
     * The application context is kept; an activity handed in is the one that asks for the
     * location permissions in setupProviders.
     */
    public AndroidLocationProvider(Context context) {
        // init() runs before any field below is set, so the native object exists before
        // setupProviders can show permission dialogs.
        super(AndroidLocationProvider.init());
        
        // Storing the application context keeps the passed context out of this field; only the
        // activity field keeps the passed object. A null argument throws NullPointerException
        // here.
        this.context = context.getApplicationContext();
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        
        this.setupProviders();
    }

    private void setupProviders() {
        this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        
        // Example: providers [passive, network, gps] give mode 2, [passive, gps] give mode 1, and
        // [passive, network] give mode 0.
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            if (providers.contains(LocationManager.NETWORK_PROVIDER))
                locationAvailableMode = LocationAvailableModeNetworkAndGPS;
            else
                locationAvailableMode = LocationAvailableModeOnlyGPS;
        } else
            locationAvailableMode = LocationAvailableModeNoGPS;

        // Runs in the constructor, so a missing permission triggers a request as soon as the
        // provider is created, when an activity was handed in.
        if (!hasLocationPermission()) {
            requestLocationPermissions();
        }
    }

    private boolean areAllProvidersEnabled() {
        List<String> enabledProviders = this.locationManager.getProviders(true);
        List<String> allProviders = this.locationManager.getAllProviders();
        // Compares counts only: with 3 providers and 2 enabled it returns false, and it is true
        // only when every listed provider is enabled.
        return (enabledProviders.size() == allProviders.size());
    }

    private boolean hasLocationPermission() {
        // Before API 23 permissions are granted at install time, so the check is skipped. From API
        // 23 on, both fine and coarse location must be granted; if either is missing, the listener
        // registration and removal methods do nothing.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Separate request codes let the activity's permission-result callback tell the coarse and
     * fine responses apart.
     */
    private static final int requestCodeCoarseLocation = 11;

    private static final int requestCodeFineLocation = 12;

    private void requestLocationPermissions() {
        // Without an activity nothing is requested, so a provider built from a non-activity
        // context needs the permission to be granted by other means.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]
                            {android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    requestCodeCoarseLocation);
            ActivityCompat.requestPermissions(activity, new String[]
                            {android.Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCodeFineLocation);
        }
    }

    private void startLocating(int serviceMode) {
        // Start location related things
        try {
            // Only navigation and routing use the active providers. Every other service mode,
            // including the map mode, uses the passive provider, which receives fixes that other
            // requesters trigger.
            if (serviceMode == HWGeoLocator.HWGeoLocatorServiceModeForNavigation || serviceMode == HWGeoLocator.HWGeoLocatorServiceModeForRouting) {
                if (getLocationAvailableMode() == LocationAvailableModeNetworkAndGPS) {
                    // Network is registered before GPS and both run together; once GPS reports,
                    // the shared flag stops network fixes from being forwarded.
                    startListening(networkListener, LocationManager.NETWORK_PROVIDER);
                    startListening(gpsListener, LocationManager.GPS_PROVIDER);
                } else if (getLocationAvailableMode() == LocationAvailableModeOnlyGPS) {
                    startListening(gpsListener, LocationManager.GPS_PROVIDER);
                } else {
                    // With neither GPS nor network listed (mode 0), even navigation falls back to
                    // the passive provider.
                    startListening(passiveListener, LocationManager.PASSIVE_PROVIDER);
                }
            } else {
                startListening(passiveListener, LocationManager.PASSIVE_PROVIDER);
            }
            Log.i("HWLocator", "HWLocator is started");
        } catch (Exception ex) {
            Log.i("HWLocator", "HWLocator is not started due to error");
            ex.printStackTrace();
        }
    }

    private void stopLocating() {
        // Cleared before the listeners are removed, so in the next session network or passive
        // fixes are forwarded again until GPS reports.
        hasReceivedLocation = false;
        if (hasLocationPermission())
            try {
                // All three listeners are removed, whichever ones the service mode started.
                this.locationManager.removeUpdates(passiveListener);
                this.locationManager.removeUpdates(networkListener);
                this.locationManager.removeUpdates(gpsListener);
            } catch (SecurityException e) {
                HWLog.logException(e);
            }

        Log.i("HWLocator", "HWLocator is stopped");
    }

    private void startListening(LocationListener listener, String provider) {
        if (hasLocationPermission())
            try {
                // A minimum time and distance of zero request every update the provider produces.
                this.locationManager.requestLocationUpdates(provider, 0, 0, listener);
                // Pushes the cached last fix at once so the locator has a position before the
                // first callback; handleLocation ignores a null result.
                this.handleLocation(this.locationManager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                HWLog.logException(e);
            }
    }

    private boolean isSameLocation(Location location1, Location location2) {
        // Uses exact equality on latitude, longitude, accuracy, altitude and speed, and ignores
        // time and bearing, so a fix that differs only in time counts as the same. Either argument
        // being null yields false.
        return location1 != null && location2 != null && location1.getLatitude() == location2.getLatitude()
                && location1.getLongitude() == location2.getLongitude()
                && location1.getAccuracy() == location2.getAccuracy()
                && location1.getAltitude() == location2.getAltitude()
                && location1.getSpeed() == location2.getSpeed();
    }

    private void handleLocation(Location location) {
        if (location != null && !isSameLocation(location, this.lastLocation)) {
            HWLocation hwLocation = HWLocation.fromLocation(location);
            // The native side receives the wrapper's pointer during this call, and the wrapper is
            // marked free right after it returns.
            this.setCurrentLocation(JNIObject.getSafeNativePtr(hwLocation));
            JNIObject.markAsFree(hwLocation);
        }
    }
    private void handleProviderEnabled(String provider) {
        if (hasLocationPermission())
            try {
                this.handleLocation(this.locationManager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                HWLog.logException(e);
            }
    }

    /**
     * Private and not called from Java here, so it is reached through JNI; it starts listening for
     * the given service mode.
     */
    private void startFromObjC(int serviceMode) {
        this.startLocating(serviceMode);
    }

    /**
     * Private and not called from Java here, so it is reached through JNI; it stops all listeners.
     */
    private void stopFromObjC() {
        this.stopLocating();
    }

    protected static native long init();

    /**
     * Example: with permission granted and 2 of 3 providers enabled it returns the
     * enabled-not-for-all-sources status. Without permission it returns the
     * disabled-for-this-application status, whatever the providers are.
     */
    private int getStatusFromObjC() {
        return hasLocationPermission() ? (areAllProvidersEnabled() ? HWGeoLocator.HWGeoLocationServiceEnabledStatus : HWGeoLocator.HWGeoLocationServiceEnabledNotForAllSourcesStatus) : HWGeoLocator.HWGeoLocationServiceDisabledForThisApplicationStatus;
    }

    private native void setCurrentLocation(long locationPtr);
}
