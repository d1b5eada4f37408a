package com.briroto.android.core;

/**
 * A source of location fixes that the SDK starts, stops and configures with a profile.
 */
public interface LocationProvider extends SettingListener {
  void start();

  void stop();

  boolean isActive();

  Location getLocation();

  void setListener(LocationListener listener);

  void applyProfile(LocationProfile profile);

  default Location getLastLocation() {
    return getLocation();
  }

  default void setLocationProfile(LocationProfile profile) {
    applyProfile(profile);
  }
}
