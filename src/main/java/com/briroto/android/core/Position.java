package com.briroto.android.core;

/**
 * A position given by latitude and longitude.
 */
public interface Position extends LatLng {
  double getLatitude();

  double getLongitude();

  double getLat();

  double getLng();
}
