package com.renrovel.glass.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Observable;

/**
 * Tracks the device location from the GPS, network and passive providers.
 */
@SuppressLint("MissingPermission")
public class LocationTracker extends Observable {

    //region Constants

    public static final String PROP_CURRENT_LOCATION = "CurrentLocationPropertyKey";
    public static final String PROP_GPS_STATUS = "CurrentGpsStatusKey";

    // Minimal time between two saved locations
    private static final int SIGNIFICANT_TIME_MS = 1000 * 60;

    // Time delta after which a location counts as significantly newer or older
    private static final int SAVE_INTERVAL_MS = 1000 * 60 * 2;

    /**
     * Preferences entries. Last location of last launch
     */
    public static final String
    //Last latitude
    PREF_LAST_LAT = "SettingsLocatorLastLat",
    //Last longitude
    PREF_LAST_LON = "SettingsLocatorLastLon",
    //Last accuracy
    PREF_LAST_ACCURACY = "SettingsLocatorLastAccuracy",
    //Last time in millis
    PREF_LAST_TIME = "SettingsLocatorLastTime";


    /**
     * There is only one provider is using
     */
    public static final int PROVIDERS_GPS = 1;

    /**
     * All providers are using(GPS & NETWORK)
     */
    public static final int PROVIDERS_GPS_NETWORK = 2;

    /**
     * Providers are using for simple locations
     */
    public static final int PROVIDERS_ALL = 3;

    /**
     * Providers aren't using
     */
    public static final int PROVIDERS_NONE = 0;

    /**
     * GPS or Network provider works
     */
    public static final int STATUS_GPS = 1;

    public static final int STATUS_NETWORK = 2;

    /**
     * Both providers stopped
     */
    public static final int STATUS_UNKNOWN = -1;

    public static final int STATUS_NONE = 0;

    /**
     * Selected provider(s) is/are ready
     */
    public static final int STATUS_READY = 1;

    /**
     * Accuracy used when the location has none
     */
    public static final int DEFAULT_ACCURACY = 10000;

    //endregion

    //region Fields

    /**
     * Current location in Location.class
     */
    protected Location location;

    /**
     * Current latitude (shortcut, reduce code and depends from Location)
     */
    protected double latitude;

    /**
     * Current longitude (shortcut, reduce code and depends from Location)
     */
    protected double longitude;

    /**
     * Current altitude (shortcut, reduce code and depends from Location)
     */
    protected double altitude;

    /**
     * Current location speed (shortcut, reduce code and depends from Location)
     */
    protected float speed;

    /**
     * Current location bearing (shortcut, reduce code and depends from Location)
     */
    protected float bearing;

    /**
     * Current location accuracy (shortcut, reduce code and depends from Location)
     */
    protected float accuracy;

    /**
     * Location manager
     */
    protected LocationManager locationManager;

    /**
     * Provider type which will be used
     */
    protected int providerMode = PROVIDERS_NONE;

    /**
     * Location to measure the distance from
     */
    private Location fixedLocation;

    /**
     * Select to use(true) or not to use(false) connected gps or network providers
     */
    private boolean enabled = false;

    /**
     * FLAG  - GPS provider has delivered a location.
     */
    private boolean gpsFixed = false;
    protected boolean ready = false;

    private double distanceToFixed;

    /**
     * Property change support for listeners
     */
    protected PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

    /**
     * Storage of the last known location
     */
    protected SettingsStore settings;

    /**
     * Time of the last saved location
     */
    private long lastSavedTime;

    /**
     * Context is using by locator
     */
    private Context context;

    //endregion

    //region LocationListeners

    /**
     * Detects if GPS try to fix position
     */
    private LocationListener gpsListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            tryInstallLocation(lastLocation);
            propertyChanges.firePropertyChange(PROP_GPS_STATUS, null, null);
        }

        @Override
        public void onProviderDisabled(String provider) {
            propertyChanges.firePropertyChange(PROP_GPS_STATUS, null, null);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The fix time is replaced by the wall clock, so saveLocation's interval test measures
            // the time of arrival.
            location.setTime(System.currentTimeMillis());
            Log.i("Locator", "location changed from GPS provider (lat = " + location.getLatitude() + ", lon = " + location.getLongitude() + ") accuracy = " + location.getAccuracy() + " speed = " + location.getSpeed());
            // Once GPS has delivered a fix, the network and passive listeners stop installing
            // locations until stopUpdates clears the flag.
            if (!gpsFixed) {
                gpsFixed = true;
            }
            tryInstallLocation(location);
        }
    };

    /**
     * Wait connection with network providers
     * If location appears trying to set it by network
     */
    private LocationListener networkListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Location location = locationManager.getLastKnownLocation(provider);
            tryInstallLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            location.setTime(System.currentTimeMillis());
            Log.i("Locator", "location changed from network provider (lat = " + location.getLatitude() + ", lon = " + location.getLongitude() + ") accuracy = " + location.getAccuracy() + " speed = " + location.getSpeed());
            if (!gpsFixed) {
                tryInstallLocation(location);
            }
        }
    };

    /**
     * Takes locations from the passive provider while GPS has no fix
     */
    private LocationListener passiveListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Location location = locationManager.getLastKnownLocation(provider);
            tryInstallLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            location.setTime(System.currentTimeMillis());
            Log.i("Locator", "location changed from passive provider (lat = " + location.getLatitude() + ", lon = " + location.getLongitude() + ") accuracy = " + location.getAccuracy() + " speed = " + location.getSpeed());
            if (!gpsFixed) {
                tryInstallLocation(location);
            }

        }
    };

    //endregion

    //region Constructors

    /**
     * @param context  - context used to access the location service
     * @param settings - storage of the last known location
     */
    public LocationTracker(Context context, SettingsStore settings) {
        this.context = context;
        this.settings = settings;

        // Runs before locationManager is set, which is safe only because tryInstallLocation does
        // not touch it; a fresh install without saved values reads whatever getDouble returns for
        // missing keys.
        tryInstallLocation(loadSavedLocation());

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only GPS and network availability are checked; passive updates are requested whatever
        // the mode is.
        List<String> allProviders = locationManager.getAllProviders();
        if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
            if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                providerMode = PROVIDERS_GPS_NETWORK;
            } else {
                providerMode = PROVIDERS_GPS;
            }
        } else {
            providerMode = PROVIDERS_NONE;
        }
    }

    //endregion

    //region Getters

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Location getLocation() {
        return location;
    }

    //endregion

    //region Properties

    public boolean isPrecise() {
        // distanceToFixed is 0 when no fixed location is set, so this then returns true.
        return distanceToFixed < 50;
    }

    /**
     * @return status location status (see STATUS_* constants)
     */
    public int getStatus() {
        // Falls back to STATUS_UNKNOWN whenever no enabled provider matches the mode, including
        // PROVIDERS_NONE.
        switch (getProviderMode()) {
            case PROVIDERS_GPS:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return STATUS_GPS;
                }
                break;
            case PROVIDERS_GPS_NETWORK:
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return STATUS_GPS;
                }
                break;
            case PROVIDERS_NONE:
                break;
        }
        return STATUS_UNKNOWN;
    }

    /**
     * READY needs both GPS and network enabled; GPS alone gives NONE, and no GPS gives UNKNOWN.
     */
    public int getGpsStatus() {
        if(this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationTracker.STATUS_READY;
        } else {
            return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationTracker.STATUS_NONE
                    : LocationTracker.STATUS_UNKNOWN;
        }
    }

    /**
     * @return Provider mode - gps|network|passive providers status
     */
    public int getProviderMode() {
        return providerMode;
    }

    /**
     * @return true if GPS provider is enabled
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //endregion

    //region Public methods

    /**
     * Starts locator
     */
    public void start() {
        enabled = true;
        requestUpdates();
    }

    /**
     * Stops locator
     */
    public void stop() {
        // stopUpdates clears all listeners, then requestUpdates adds back only the passive one
        // because enabled is now false.
        enabled = false;
        stopUpdates();
        requestUpdates();
    }

    /**
     * Sets a location to measure the distance from.
     */
    public void setFixedLocation(double latitude, double longitude) {
        // The empty provider name means isSameProvider never matches this location against a real
        // provider.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        fixedLocation = location;
        updateDistance();
    }

    /**
     * Removes the fixed location
     */
    public void clearFixedLocation() {
        // distanceToFixed keeps its last value until the next location update recomputes it.
        fixedLocation = null;
    }

    /**
     * Requests updates from the passive provider, and from GPS/network providers when enabled
     */
    public void requestUpdates() {
        try {
            // Each request also tries the provider's last known location at once, so the current
            // location can change during this call.
            requestProviderUpdates(passiveListener, LocationManager.PASSIVE_PROVIDER);
            if (enabled) {
                if (getProviderMode() == PROVIDERS_GPS_NETWORK) {
                    requestProviderUpdates(this.networkListener, LocationManager.NETWORK_PROVIDER);
                    requestProviderUpdates(this.gpsListener, LocationManager.GPS_PROVIDER);
                } else if (getProviderMode() == PROVIDERS_GPS) {
                    requestProviderUpdates(this.gpsListener, LocationManager.GPS_PROVIDER);
                }
            }
            Log.i("Locator", "Locator is started");

        } catch (Exception e) {
            Log.i("Locator", "Locator is not started due to error");
            e.printStackTrace();
        }
    }

    /**
     * Stop locator and clear all entities.
     */
    public void stopUpdates() {
        // Resetting gpsFixed lets network and passive fixes be accepted again after a restart.
        gpsFixed = false;
        locationManager.removeUpdates(passiveListener);
        locationManager.removeUpdates(networkListener);
        locationManager.removeUpdates(gpsListener);
        Log.i("Locator", "Locator is stopped");
    }

    //endregion

    //region Observer support

    public void addListener(PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(listener);
    }

    public void addListener(String propName, PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(propName, listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        propertyChanges.removePropertyChangeListener(listener);
    }

    //endregion

    //region Private methods

    private boolean isSameLocation(Location l1, Location l2) {
        // Time and bearing are ignored, so a repeat fix with equal coordinates, accuracy, altitude
        // and speed is treated as a duplicate.
        return ((l1 != null) && (l2 != null)) && (l1.getLatitude() == l2.getLatitude() && l1.getLongitude() == l2.getLongitude()
                && l1.getAccuracy() == l2.getAccuracy() && l1.getAltitude() == l2.getAltitude() && l1.getSpeed() == l2.getSpeed());
    }

    private void setCurrentLocation(Location location) {
        Log.d("Locator", "setCurrentLocation()");
        // Reference comparison; tryInstallLocation has already filtered out equal values.
        if (this.location != location) {
            this.location = location;
            updateDerived();
            // setChanged is required before notifyObservers, otherwise Observable drops the
            // notification; the string payload is the event key that ObserverHub routes by.
            setChanged();
            notifyObservers(PROP_CURRENT_LOCATION);
            propertyChanges.firePropertyChange(PROP_CURRENT_LOCATION, null, location);
        }
    }

    private void updateLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private void updateAltitude() {
        if (location != null) {
            altitude = location.getAltitude();
        } else {
            altitude = 0;
        }
    }

    private void updateBearing() {
        if (location != null) {
            float b = location.getBearing();
            if (location.hasBearing()) {
                bearing = b;
                return;
            }
        }
        bearing = 0f;
    }

    private void updateAccuracy() {
        if (location != null) {
            float acc = location.getAccuracy();
            if (location.hasAccuracy()) {
                accuracy = acc;
                return;
            }
        }
        // With no accuracy the field falls back to 10000, in the same units as the Location
        // accuracy.
        accuracy = DEFAULT_ACCURACY;
    }

    /**
     * Stored in km/h; with a location that has no speed the previous value is kept, while a null
     * location resets it to 0.
     */
    private void updateSpeed() {
        if (location != null) {
            float s = location.getSpeed();
            if (location.hasSpeed()) {
                speed = (float) UnitConverter.msToKmh(s);
            }
        } else {
            speed = 0f;
        }
    }

    /**
     * Must run after location is set, which updateDerived guarantees by calling it last.
     */
    private void updateDistance() {
        distanceToFixed = fixedLocation != null ? UnitConverter.distanceBetween(location, fixedLocation) : 0;
    }

    private void updateDerived() {
        updateLatitude();
        updateAltitude();
        updateSpeed();
        updateBearing();
        updateAccuracy();
        updateDistance();
    }

    private void requestProviderUpdates(LocationListener listener, String provider) {
        // Zero minimum time and distance ask for every update the provider produces.
        locationManager.requestLocationUpdates(provider, 0, 0, listener);
        Location location = locationManager.getLastKnownLocation(provider);
        tryInstallLocation(location);
    }

    private Location loadSavedLocation() {
        Location l = new Location("");

        double lat = this.settings.getDouble(PREF_LAST_LAT);
        double lon = this.settings.getDouble(PREF_LAST_LON);
        float acc = this.settings.getFloat(PREF_LAST_ACCURACY);
        long time = this.settings.getLong(PREF_LAST_TIME);

        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(acc);
        l.setTime(time);

        return l;
    }

    private void saveLocation(Location loc) {
        // Saves at most once per 60000 ms of fix time; the first fix is always saved because
        // lastSavedTime starts at 0.
        if (loc.getTime() - lastSavedTime >= SIGNIFICANT_TIME_MS) {
            lastSavedTime = loc.getTime();
            this.settings.setDouble(PREF_LAST_LAT, loc.getLatitude());
            this.settings.setDouble(PREF_LAST_LON, loc.getLongitude());
            this.settings.setFloat(PREF_LAST_ACCURACY, loc.getAccuracy());
            this.settings.setLong(PREF_LAST_TIME, loc.getTime());
        }
    }

    protected void tryInstallLocation(Location newLocation) {
        Log.d("Locator", "tryInstallNewLocation()");
        if (newLocation != null && !isSameLocation(newLocation, this.location)) {
            setCurrentLocation(newLocation);
            saveLocation(newLocation);
        }
    }

    /**
     * Decision order: more than 2 minutes newer wins, more than 2 minutes older loses, then more
     * accurate, same accuracy with changed speed, newer and not less accurate, or newer from the
     * same provider and at most 200 worse.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        Log.d("Locator", "location = [" + location.getLatitude() + ", " + location.getLongitude() + " speed = " + location.getSpeed() + " acc = " + location.getAccuracy() + " time = " + location.getTime() + " provider = " + location.getProvider());
        if (currentBestLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > SAVE_INTERVAL_MS;
        boolean isSignificantlyOlder = timeDelta < -SAVE_INTERVAL_MS;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            Log.d("Locator", "isSignificantlyNewer");
            return true;

        } else if (isSignificantlyOlder) {
            Log.d("Locator", "isSignificantlyOlder, return false!!!!");
            return false;
        }

        // Truncated to int, so differences under 1 count as equal; for example 5.7 against 5.2
        // gives 0.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSameAccuracy = accuracyDelta == 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isChangeSpeed = location.getSpeed() != currentBestLocation.getSpeed();

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            Log.d("Locator", "isMoreAccurate");
            return true;

        } else if (isSameAccuracy && isChangeSpeed) {
            Log.d("Locator", "isSameAccuracy && isChangeSpeed");
            return true;

        } else if (isNewer && !isLessAccurate) {
            Log.d("Locator", "isNewer && !isLessAccurate");
            return true;

        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            Log.d("Locator", "isNewer && !isSignificantlyLessAccurate && isFromSameProvider");
            return true;
        }
        Log.d("Locator", "return false (true)");
        return false;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    //endregion

    //region Callback2

    public interface Callback2 {

        void onChanged();

    }

    //endregion

}
