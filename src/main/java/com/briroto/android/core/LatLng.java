package com.briroto.android.core;

/**
 * A latitude and longitude pair.
 */
public interface LatLng {
  double getLatitude();

  double getLongitude();
}
