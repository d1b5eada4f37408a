package com.briroto.android.core;

/**
 * Receives location fixes and state changes from a location provider.
 */
public interface LocationListener {
  void locationChanged(Location location);

  void stateChanged(int state);
}
