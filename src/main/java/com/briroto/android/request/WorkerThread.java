package com.briroto.android.request;

import com.briroto.android.core.Scheduler;

/**
 * Worker loop: takes tasks, runs execute off the scheduler, then hands finishing to TaskFinisher.
 */
class WorkerThread implements Runnable {
    //
    //  Public methods
    //

    public WorkerThread(Callbacks callbacks, Scheduler scheduler) {
        _callbacks = callbacks;
        _scheduler = scheduler;
    }

    //
    // Runnable methods
    //

    public void run() {
        try {
            while (!_callbacks.isShutdown()) {
                //  Requests next available item, or waits
                Callback2 task = _callbacks.next();
                // next() also returns after shutdown wakes it, so this check must come before
                // executing.
                if (_callbacks.isShutdown()) {
                    break;
                }
                if (null != task) {
                    //  Execute the task
                    try {
                        // A task marked done while waiting is not executed but still goes to the
                        // finisher.
                        if (!task.isDone()) {
                            task.execute();
                        }
                    } catch (Exception ex) {
                        Logger2.logException(ex, true);
                    }

                    //  Remove from live queue
                    _callbacks.remove(task);
                    if (!_callbacks.isShutdown()) {
                        //  Create runnable and post call on live side
                        Runnable runnable = new TaskFinisher(task);
                        if (task.runsOnScheduler()) {
                            _scheduler.post(runnable);
                        } else {
                            // Tasks not bound to the scheduler finish on this worker thread.
                            runnable.run();
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.logException(ex, true);
        }

        //  Release the queue
        _callbacks = null;
    }

    //  TaskFinisher: Class which is used to finish a task.
    class TaskFinisher implements Runnable {

        //
        //  Public methods
        //

        public TaskFinisher(Callback2 task) {
            _task = task;
        }

        public void run() {
            // Done tasks get complete(); others get deliver(); both are detached.
            if (_task.isDone()) {
                _task.complete();
            } else {
                _task.deliver();
            }
            _task.detach();
        }

        //
        //  Private properties
        //

        private Callback2 _task;
    }

    //
    //  Private properties
    //

    private Callbacks _callbacks;
    private Scheduler _scheduler;
}
