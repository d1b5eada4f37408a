package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Schedules runnables after a delay. It can be paused and cancelled.
 */
public interface TaskRunner extends Identity
{
    void cancelAll();

    void setRunning(boolean active);

    void schedule(Runnable runnable, long delay);

    void cancel(Runnable runnable);
}
