package com.briroto.android.core;

/**
 * Estimates the distance to a point and the accuracy of that estimate.
 */
public interface DistanceEstimator {
  double estimateDistance(LocationPoint point);

  boolean hasAccuracy();

  float getAccuracy();

  float estimateDistance(Region region);
}
