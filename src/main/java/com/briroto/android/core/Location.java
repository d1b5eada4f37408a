package com.briroto.android.core;

/**
 * A location fix: position, altitude, speed, heading, accuracies, time and provider, each with its has-check.
 */
public interface Location extends Identity, Time, LatLng, DataRecord {
  double getLatitude();

  double getLongitude();

  int getLatitudeE6();

  int getLongitudeE6();

  double getAltitude();

  float getBearing();

  float getHeading();

  float getSpeed();

  long getTime();

  String getProvider();

  float getHAccuracy();

  float getVAccuracy();

  float getHorizontalAccuracy();

  boolean hasAltitude();

  boolean hasBearing();

  boolean hasHeading();

  boolean hasSpeed();

  boolean hasTime();

  boolean hasProvider();

  boolean hasHAccuracy();

  boolean hasVAccuracy();

  boolean isValid();

  double distanceTo(Location other);
}
