package com.briroto.android.request;

import com.briroto.android.core.Scheduler;

/**
 * A task run by a WorkerTaskQueue: prepared, executed on a worker thread, then delivered (or
 * completed once done) by the finisher.
 */
interface Callback2
{
    void attach(Callbacks callbacks, Scheduler scheduler);

    void detach();

    void prepare();

    void execute();

    void complete();

    void deliver();

    boolean runsOnScheduler();

    void cancel();

    boolean isDone();

    void markDone();
}
