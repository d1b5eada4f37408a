package com.briroto.android.core;

/**
 * Told when a proximity trigger is reached or left.
 */
public interface ProximityListener {
  void arrived(ProximityTrigger trigger);

  void departed(ProximityTrigger trigger);
}
