package com.briroto.android.core;

/**
 * Watches regions and tells a ProximityListener when they are entered or left.
 */
public interface ProximityMonitor {
  void setProximityListener(ProximityListener listener);

  void startMonitoring(Region region);

  void startMonitoringRegions(Collection2<Region> regions);

  void stopMonitoring(Region region);

  Collection2<Region> stopMonitoringAll();

  void locationChanged(Location location);
}
