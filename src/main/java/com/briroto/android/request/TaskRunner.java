package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Posts runnables now or after a delay. It can be paused and cleared.
 */
public interface TaskRunner extends Identity
{
    void clear();

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    void setPaused(boolean paused);

    void cancelAll();

    void setRunning(boolean active);

    void schedule(Runnable runnable, long delay);

    void cancel(Runnable runnable);
}
