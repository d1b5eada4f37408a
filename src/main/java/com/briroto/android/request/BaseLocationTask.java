/*
 * Base Callback2 task whose lifecycle hooks all do nothing. It holds the callbacks and scheduler
 * between attach and detach, plus a done flag that attach clears and markDone sets.
 * runsOnScheduler returns false unless a subclass overrides it.
 */
package com.briroto.android.request;

import com.briroto.android.core.Scheduler;

class BaseLocationTask implements Callback2 {

    //
    //  Public methods
    //

    public BaseLocationTask() {
    }

    public void attach(Callbacks callbacks, Scheduler scheduler) {
        _callbacks = callbacks;
        _scheduler = scheduler;
        // Clearing the flag lets a task that was marked done be attached again and start undone.
        _done = false;
    }

    public void detach() {
        _callbacks = null;
        _scheduler = null;
    }

    public void prepare() {
    }

    public void execute() {
    }

    public void complete() {
    }

    public void deliver() {
    }

    public boolean runsOnScheduler() {
        return false;
    }

    public void cancel() {
    }

    public boolean isDone() {
        return _done;
    }

    public void markDone() {
        _done = true;
    }

    //
    //  Properties
    //

    protected Callbacks _callbacks = null;
    protected boolean _done = false;
    protected Scheduler _scheduler;
}
