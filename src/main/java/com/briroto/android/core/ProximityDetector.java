package com.briroto.android.core;

/**
 * Holds pending proximity triggers and reports arrivals to its listener.
 */
public interface ProximityDetector extends LocationCollector {
  void setListener(ProximityListener listener);

  void setEstimator(DistanceEstimator estimator);

  void addPending(ProximityTrigger trigger);

  void addAllPending(Collection2<ProximityTrigger> triggers);

  void removePending(ProximityTrigger trigger);

    Collection2<ProximityTrigger> takePending();

  // LocationCollector's names for the members above; the events are the pending triggers.
  default void addEvent(LocationEvent event) {
    addPending((ProximityTrigger) event);
  }

  default void removeEvent(LocationEvent event) {
    removePending((ProximityTrigger) event);
  }

  @SuppressWarnings("unchecked")
  default void addBacklog(Collection2<LocationEvent> events) {
    addAllPending((Collection2<ProximityTrigger>) (Collection2<?>) events);
  }

  @SuppressWarnings("unchecked")
  default Collection2<LocationEvent> getBacklog() {
    return (Collection2<LocationEvent>) (Collection2<?>) takePending();
  }

  default void setListener(CollectorListener listener) {
    setListener((ProximityListener) listener);
  }

  /** A detector measures its triggers through its DistanceEstimator, not from fixes. */
  default void setLocation(Location location) {
  }
}
