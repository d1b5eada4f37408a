package com.briroto.android.core;

/**
 * Watches regions and tells a ProximityListener when they are entered or left.
 */
public interface ProximityMonitor extends LocationCollector {
  void setProximityListener(ProximityListener listener);

  void startMonitoring(Region region);

  void startMonitoringRegions(Collection2<Region> regions);

  void stopMonitoring(Region region);

  Collection2<Region> stopMonitoringAll();

  void locationChanged(Location location);

  // LocationCollector's names for the members above; the events are the monitored regions.
  default void addEvent(LocationEvent event) {
    startMonitoring((Region) event);
  }

  default void removeEvent(LocationEvent event) {
    stopMonitoring((Region) event);
  }

  @SuppressWarnings("unchecked")
  default void addBacklog(Collection2<LocationEvent> events) {
    startMonitoringRegions((Collection2<Region>) (Collection2<?>) events);
  }

  @SuppressWarnings("unchecked")
  default Collection2<LocationEvent> getBacklog() {
    return (Collection2<LocationEvent>) (Collection2<?>) stopMonitoringAll();
  }

  default void setListener(CollectorListener listener) {
    setProximityListener(listener);
  }

  default void setLocation(Location location) {
    locationChanged(location);
  }
}
