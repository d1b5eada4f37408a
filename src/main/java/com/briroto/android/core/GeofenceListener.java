package com.briroto.android.core;

/**
 * Told when a geofence is entered or left.
 */
public interface GeofenceListener {
  void onEnter(Geofence fence);

  void onExit(Geofence fence);
}
