package com.briroto.android.core;

/**
 * A position given by latitude and longitude.
 */
public interface Position {
  double getLatitude();

  double getLongitude();

  double getLat();

  double getLng();
}
