package com.briroto.android.core;

/**
 * A platform location source that can be started: the LocationProvider the location manager
 * drives, under the names the platform providers hold.
 */
public interface Locator extends LocationProvider {
  void start();

  boolean isRunning();

  GeoPosition getLastKnownLocation();

  void setListener(LocationCallback listener);

  void setSettings(LocationSettings settings);

  default boolean isActive() {
    return isRunning();
  }

  default Location getLocation() {
    return (Location) getLastKnownLocation();
  }

  default void setListener(LocationListener listener) {
    setListener((LocationCallback) listener);
  }

  default void applyProfile(LocationProfile profile) {
    setSettings((LocationSettings) profile);
  }
}
