package com.briroto.android.core;

/**
 * A geofence known by its id.
 */
public interface Geofence {
  String getId();
}
