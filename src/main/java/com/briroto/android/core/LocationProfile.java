package com.briroto.android.core;

/**
 * How a location provider is asked to track: accuracy, distance, frequency, priority and source.
 */
public interface LocationProfile extends Setting {
  int getAccuracy();

  int getFallbackAccuracy();

  int getDistance();

  int getFrequency();

  int getIndex();

  int getMode();

  int getPriority();

  int getSource();
}
