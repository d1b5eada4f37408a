package com.telemetry.analysis.core.safety;

/**
 * Told when the driving engine has new index values.
 */
public interface DrivingListener {
    void refreshFromEngine();
}
