package com.briroto.android.core;

/**
 * Receives location fixes and state changes from a location provider.
 */
public interface LocationListener extends LocationCallback {
  void locationChanged(Location location);

  void stateChanged(int state);

  // LocationCallback's names, as a platform provider calls them.
  default void onLocation(GeoPosition position) {
    locationChanged((Location) position);
  }

  default void onStateChanged(int state) {
    stateChanged(state);
  }
}
