package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.Counter;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Lifecycle;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

class WorkerTaskQueue implements Callbacks, QueueSink {

    //
    //  Public methods
    //

    public WorkerTaskQueue(Scheduler scheduler) {
        _scheduler = scheduler;
        // Delayed posting starts off on platform type 1 until setDelayScheduling turns it on.
        _scheduleDelays = (1 != Platform.platformType());
        _delayed = new VectorList<>();
    }

    //  start(int): Starts the worker threads, unless threads are already running.
    public boolean start(int threadCount) {
        // Returns false and starts nothing if threads already exist; threadCount of zero still
        // returns true.
        if (_threads.isEmpty()) {
            // Clears any earlier shutdown so the restarted threads keep looping.
            _shutdown = false;
            Thread thread;
            for (int threadIndex = 0; threadIndex < threadCount; ++threadIndex) {
                thread = HalFactory.createThread(new WorkerThread(StringUtil.wrap(this), _scheduler));
                thread.start();
                _threads.addElement(thread);
            }
            return true;
        }
        return false;
    }

    //  shutdown(boolean): Shuts the queue down, marking all pending and active tasks as done
    //    and waking up the threads. Optionally waits for the threads to finish.
    public void shutdown(boolean join) {
        //  Free up anything active / pending
        _shutdown = true;
        Callback2 task;

        try {
            _lifecycle.lock();
            try {

            //  Cancel any pending tasks
            Enumeration<Callback2> pEnum = _pending.elements();
            while (pEnum.hasMoreElements()) {
                task = pEnum.nextElement();
                // Pending tasks are marked done, not completed; they are dropped without a
                // finisher.
                task.markDone();
            }
            _pending.removeAllElements();

            //  Cancel all the active tasks
            Enumeration<Callback2> aEnum = _active.elements();
            while (aEnum.hasMoreElements()) {
                task = aEnum.nextElement();
                task.markDone();
            }
            _active.removeAllElements();

            //  Complete any delayed tasks
            Enumeration<ScheduledEntry> dEnum = _delayed.elements();
            while (dEnum.hasMoreElements()) {
                task = dEnum.nextElement().getTask();
                // Delayed tasks get complete() here because no worker will reach them.
                task.complete();
            }
            _delayed.removeAllElements();
            } finally {
                _lifecycle.unlock();
            }
        } catch (Exception ex) {
            Logger2.logException(ex, true);
        }

        //  Wake up all the threads
        int threadCount = _threads.size();
        if (0 != threadCount) {
            // Releases one wait per thread so every blocked next() returns and sees the shutdown
            // flag.
            _counter.release(threadCount);
            if (join) {
                Enumeration<Thread> thEnum = _threads.elements();
                while (thEnum.hasMoreElements()) {
                    try {
                        thEnum.nextElement().join();
                    } catch (Exception ex) {
                        Logger2.logException(ex, true);
                    }
                }
            }
            // Cleared even without join, so start() can spawn new threads while the old ones exit.
            _threads.removeAllElements();
        }
    }

    //  hasThreads(): Checks if the queue is running, with any threads.
    public boolean hasThreads() {
        return (_threads.size() > 0);
    }

    //  isShutdown(): Checks if the queue has been requested to shutdown.
    public boolean isShutdown() {
        return _shutdown;
    }

    //  getScheduler(): Returns the thread's scheduler.
    public Scheduler getScheduler() {
        return _scheduler;
    }

    //  enqueue(Callback2): Adds a new task to the queue and wakes up a worker.
    public void enqueue(Callback2 task) {
        try {
            _lifecycle.lock();
            _pending.addElement(task);
            _lifecycle.unlock();
            // The counter is bumped after the unlock so a woken worker finds the task already
            // pending.
            _counter.release(1);
        } catch (Exception ex) {
            Logger2.logException(ex, true);
        }
    }

    public void enqueue(Callback2 task, boolean sync) {
        if (sync) {
            // The sync path defers the enqueue to the scheduler thread through TaskRunnable.
            _scheduler.post(new TaskRunnable(StringUtil.wrap(this), task));
        } else {
            enqueue(task);
        }
    }

    public boolean remove(Callback2 task) {
        try {
            _lifecycle.lock();

            //  Remove the task from the active list
            _active.removeElement(task);
            _lifecycle.unlock();
        } catch (Exception ex) {
            Logger2.logException(ex, true);
        }
        // Always false, whether or not the task was active.
        return false;
    }

    //  next(): Returns the next task for the worker to execute.
    public Callback2 next()  {
        Callback2 task = null;
        // Blocks until an enqueue or shutdown releases the counter.
        _counter.acquire();
        if (!isShutdown()) {
            try {
                _lifecycle.lock();
                if (_pending.size() != 0) {
                    task = _pending.elementAt(0);
                    _pending.removeElementAt(0);
                    _active.addElement(task);
                    // Attaching resets the done flag and hands the task this queue and scheduler.
                    task.attach(StringUtil.wrap(this), _scheduler);
                }
                _lifecycle.unlock();
            } catch (Exception ex) {
                Logger2.logException(ex, true);
            }
            return task;
        }
        return null;
    }

    //
    //  Scheduler methods
    //

    //  schedule(Callback2, long): Requests delayed task processing.
    public void schedule(Callback2 task, long delay) {
        DelayedTask entry = new DelayedTask(StringUtil.wrap(this), task);
        // Kept in the list even when not posted, so flushDelayed or setDelayScheduling can handle
        // it later.
        _delayed.addElement(entry);

        //  The entry is only posted to the scheduler while delay scheduling is on
        if (_scheduleDelays) {
            _scheduler.postDelayed(entry, delay);
        }
    }

    //  onScheduledDone(Identity): Completes items that were added as delayed.
    public void onScheduledDone(Identity token) {
        // Ignored after shutdown or once delay scheduling is off; flushDelayed covers that case.
        if (hasThreads() && !isShutdown() && _scheduleDelays) {
            ScheduledEntry entry = (ScheduledEntry) token;

            //  Remove the entry from the delayed list
            try {
                _lifecycle.lock();
                _delayed.removeElement(entry);
                _lifecycle.unlock();
            } catch (Exception ex) {
                Logger2.logException(ex, true);
            }

            //  Post the item
            finishTask(entry.getTask());
        }
    }

    //  pendingCount(): Counts items that have been delayed.
    public int pendingCount() {
        return _delayed.size();
    }

    //  flushDelayed(boolean): Finishes all delayed items right away, optionally cancelling them first.
    public void flushDelayed(boolean cancelled) {
        //  Only done while delay scheduling is off
        if (!_scheduleDelays) {
            Enumeration<ScheduledEntry> dEnum = _delayed.elements();
            while (dEnum.hasMoreElements()) {
                //  Retrieve entry, cancel callback, and finish its task
                ScheduledEntry entry = dEnum.nextElement();
                _scheduler.cancel(entry);

                //  Finish the task
                Callback2 task = entry.getTask();
                if (cancelled) {
                    task.cancel();
                }
                finishTask(task);
            }
            _delayed.removeAllElements();
        }
    }

    //  setDelayScheduling(boolean): Turns the posting of delayed items to the scheduler on or off.
    public void setDelayScheduling(boolean scheduleDelays) {
        if ((1 == Platform.platformType()) && (scheduleDelays != _scheduleDelays)) {
            _scheduleDelays = scheduleDelays;
            //  If scheduling became available, requeue all delayed tasks that still need to run
            if (_scheduleDelays) {
                Enumeration<ScheduledEntry> dEnum = _delayed.elements();
                while (dEnum.hasMoreElements()) {
                    ScheduledEntry entry = dEnum.nextElement();
                    Callback2 task = entry.getTask();

                    //  Test whether the task still needs to run
                    if (!task.isDone()) {
                        enqueue(task);
                    } else {
                        task.complete();
                    }
                }
                _delayed.removeAllElements();
            } else {
                //  Cancel the scheduled callbacks of all delayed tasks
                Enumeration<ScheduledEntry> dEnum = _delayed.elements();
                // The entries stay in the delayed list so a later flush or re-enable can finish
                // them.
                while (dEnum.hasMoreElements()) {
                    ScheduledEntry entry = dEnum.nextElement();
                    _scheduler.cancel(entry);
                }
            }
        }
    }

    //
    //  QueueSink methods
    //

    public boolean hasRoom(int space) {
        return !isShutdown();
    }

    public boolean isEmpty() {
        return _pending.isEmpty();
    }

    public boolean contains(QueueItem item) {
        return _pending.contains(item);
    }

    public void addOrReplace(QueueItem item, boolean replace) {
        if (replace || !contains(item)) {
            _pending.removeElement(item);
            enqueue((Callback2) item);
        }
    }

    public boolean isRunning() {
        return hasThreads();
    }

    public void setRunning(boolean running) {
        if (running) {
            start(1);
        } else {
            shutdown(false);
        }
    }

    public void addDelayed(QueueItem item, long delay) {
        schedule((Callback2) item, delay);
    }

    public int size() {
        return pendingCount();
    }

    public void setAutoStart(boolean autoStart) {
        setRunning(autoStart);
    }

    public void add(QueueItem item) {
        enqueue((Callback2) item);
    }

    public void add(Identity item) {
        enqueue((Callback2) item);
    }

    public void setPaused(boolean paused) {
        setDelayScheduling(!paused);
    }

    public QueueItem peek() {
        return _pending.isEmpty() ? null : (QueueItem) _pending.elementAt(0);
    }

    //
    //  Private methods
    //

    //  finishTask(Callback2): Requeues a task that still needs to run, otherwise completes it.
    private void finishTask(Callback2 task) {
        // prepare may mark the task done, so done is checked again before requeueing.
        if (!task.isDone()) {
            task.prepare();
            //  Check the task's done status again
            if (!task.isDone()) {
                //  Post back to pending
                enqueue(task);
                return;
            }
        }
        task.complete();
    }

    private class ScheduledEntry implements Identity, Runnable {
        public void run() {
        }
        public Callback2 getTask() {
            return null;
        }
    }

    //  DelayedTask: Scheduled entry that reports back to the queue when its delay expires.
    private class DelayedTask extends ScheduledEntry {

        //
        //  Public methods
        //

        public DelayedTask(Callbacks callbacks, Callback2 task) {
            super();
            _callbacks = callbacks;
            _task = task;
        }

        //
        //  ScheduledEntry methods
        //

        public Callback2 getTask() {
            return _task;
        }

        public void run() {
            _callbacks.onScheduledDone(StringUtil.<Identity>wrap(this));
        }

        //
        //  Private properties
        //

        private Callbacks _callbacks;
        private Callback2 _task;
    }

    //  TaskRunnable: Class which wraps a task, inside a runnable, for enqueueing it
    //    from the scheduler.
    private class TaskRunnable implements Runnable {

        //
        //  Public methods
        //

        public TaskRunnable(Callbacks callbacks, Callback2 task) {
            _callbacks = callbacks;
            _task = task;
        }

        public void run() {
            _callbacks.enqueue(_task);
        }

        //
        //  Private properties
        //

        private Callbacks _callbacks;
        private Callback2 _task;
    }

    //
    //  Properties
    //

    private boolean _shutdown = false;
    private Counter _counter = HalFactory.createCounter();
    private VectorList<Thread> _threads = new VectorList<>();
    private Lifecycle _lifecycle = HalFactory.createLock();
    private VectorList<Callback2> _pending = new VectorList<>();
    private VectorList<Callback2> _active = new VectorList<>();
    private Scheduler _scheduler;

    private boolean _scheduleDelays;
    private VectorList<ScheduledEntry> _delayed;
}
