package com.briroto.android.core;

/**
 * The request a platform locator is started with.
 */
public interface LocationSettings {
  int getDistance();

  int getFlags();

  long getInterval();

  int getPriority();
}
