package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * The queue side seen by its tasks and worker threads.
 */
interface Callbacks
{
    void enqueue(Callback2 task);

    boolean remove(Callback2 task);

    Callback2 next();

    boolean isShutdown();

    void schedule(Callback2 task, long delay);

    void onScheduledDone(Identity token);
}
