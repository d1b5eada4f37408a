/*
 * Tunable Sensor with setters for logging, samples, mode, maximum, enabled state, count, rate,
 * delay, value and window.
 */
package com.briroto.android.request;

import com.briroto.android.core.Sensor;

public interface SensorSink extends Sensor
{
    void setLogging(boolean allow);

    void setSamples(int samples);

    void setMode(int mode);

    void setMax(double max);

    void setEnabled(boolean enabled);

    void setCount(int count);

    void setRate(int rate);

    void setDelay(int delay);

    void setValue(double value);

    void setWindow(int window);
}
