/*
 * Declares a delay and timeout calculator with a growth factor, a reset and a switch to the
 * maximum delay. Its default methods are aliases: setProgress, start, stop, getCurrent, getTotal,
 * getState and getElapsed each forward to one abstract method.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface ProgressTracker extends Identity
{
    public default void setProgress(double progress) { setGrowthFactor(progress); }
    public default void start() { reset(); }
    public default void stop() { useMaxDelay(); }
    public default int getCurrent() { return nextDelay(); }
    public default int getTotal() { return computeTimeout(); }
    public default int getState() { return getMaxTimeout(); }
    public default long getElapsed() { return getMaxTimeoutMillis(); }

    void reset();

    int nextDelay();

    void useMaxDelay();

    void setGrowthFactor(double factor);

    int computeTimeout();

    int getMaxTimeout();

    long getMaxTimeoutMillis();
}
