package com.briroto.android.core;

/**
 * A circular region that persists itself as a Node.
 */
public interface Region extends Persistable, ProximityTrigger, Geofence, Icon {
  String getId();

  double getLng();

  int getLatE6();

  int getLngE6();

  double getMembers();

  double getFirst();

  double isVisible();

  boolean remove();

  boolean isSameAs(Identity other);
}
