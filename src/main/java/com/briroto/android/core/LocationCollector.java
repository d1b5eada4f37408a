package com.briroto.android.core;

/**
 * Collects location events and a backlog for upload.
 */
public interface LocationCollector extends SettingChangeListener {
  void addEvent(LocationEvent event);

  void removeEvent(LocationEvent event);

  void addBacklog(Collection2<LocationEvent> events);

  Collection2<LocationEvent> getBacklog();

  void setListener(CollectorListener listener);

  void setLocation(Location location);
}
