package com.briroto.android.core;

/**
 * Runs tasks on the SDK's event thread, now or after a delay.
 */
public interface Scheduler {
  void post(Runnable task);

  void postDelayed(Runnable task, long delayMillis);

  void cancel(Runnable task);

  boolean isCurrentThread();

  default void schedule(Runnable task) {
    post(task);
  }

  default void schedule(Runnable task, long delayMillis) {
    postDelayed(task, delayMillis);
  }

  default void cancelTask(Runnable task) {
    cancel(task);
  }
}
