package com.briroto.android.core;

/**
 * Receives positions and state changes from a platform locator.
 */
public interface LocationCallback {
  void onLocation(GeoPosition position);

  void onStateChanged(int state);
}
