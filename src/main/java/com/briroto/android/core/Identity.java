package com.briroto.android.core;

/**
 * Root of the SDK's model and API types; its one member compares two of them.
 */
public interface Identity {
  default boolean isEqual(Identity other) {
    return equals(other);
  }
}
