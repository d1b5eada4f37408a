package com.briroto.android.core;

/**
 * A point that measures its distance to another.
 */
public interface LocationPoint {
  double distanceTo(LocationPoint other);
}
