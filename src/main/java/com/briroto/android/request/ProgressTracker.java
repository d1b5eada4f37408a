package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Reports the progress of an operation along with its state and elapsed time.
 */
public interface ProgressTracker extends Identity
{
    public void setProgress(double progress);
    public void start();
    public void stop();
    public int getCurrent();
    public int getTotal();
    public int getState();
    public long getElapsed();

    void reset();

    int nextDelay();

    void useMaxDelay();

    void setGrowthFactor(double factor);

    int computeTimeout();

    int getMaxTimeout();

    long getMaxTimeoutMillis();
}
