package com.briroto.android.core;

/**
 * A platform location source that can be started.
 */
public interface Locator {
  void start();
}
