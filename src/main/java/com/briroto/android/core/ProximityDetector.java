package com.briroto.android.core;

/**
 * Holds pending proximity triggers and reports arrivals to its listener.
 */
public interface ProximityDetector {
  void setListener(ProximityListener listener);

  void setEstimator(DistanceEstimator estimator);

  void addPending(ProximityTrigger trigger);

  void addAllPending(Collection2<ProximityTrigger> triggers);

  void removePending(ProximityTrigger trigger);

    Collection2<ProximityTrigger> takePending();
}
