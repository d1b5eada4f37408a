package com.briroto.android.hal;

import android.os.Handler;

/**
 * @hide Hide from normal API
 */
class HandlerDispatcher implements com.briroto.android.core.Scheduler
{
    private Handler handler;
    private Thread thread;


    public HandlerDispatcher()
    {
        // Associate with current thread
        this.handler = new Handler();
        this.thread = Thread.currentThread();
    }

    public HandlerDispatcher(Handler handler)
    {
        // Use given handler, associate with the handler's thread
        this.handler = handler;
        // With a given handler, the recorded thread is the thread of the handler's looper.
        this.thread = handler.getLooper().getThread();
    }

    @Override
    public void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis)
    {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void cancel(Runnable runnable)
    {
        this.handler.removeCallbacks(runnable);
    }

    @Override
    public boolean isCurrentThread()
    {
        return Thread.currentThread().equals(thread);
    }
}
