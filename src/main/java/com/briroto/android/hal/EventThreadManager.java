/*
 * Runs one Android HandlerThread and hands out a Scheduler that posts work onto its looper. start
 * creates the thread only when none is held, getHandler builds the dispatcher lazily, and stop or
 * quit clear both fields so a later start begins fresh.
 */
package com.briroto.android.hal;

import android.os.Handler;
import android.os.HandlerThread;

import com.briroto.android.core.Scheduler;

public class EventThreadManager implements EventThreadHost
{
    public EventThreadManager()
    {
    }

    @Override
    public void start()
    {
        // Repeated calls do nothing while a thread is held, and a failed creation leaves _thread
        // null.
        if (_thread == null)
        {
            try
            {
                // Second argument is the thread priority.
                _thread = new HandlerThread("EventThread", 5);
                _thread.start();
            }
            catch (Throwable ignore) {}
        }
    }

    @Override
    public void stop()
    {
        if (_thread != null)
        {
            try
            {
                _thread.join();
            }
            catch (Throwable ignore) {}

            _thread = null;
            // Cleared together with the thread so getHandler cannot return a dispatcher bound to
            // an ended looper.
            _handler = null;
        }
    }

    @Override
    public void quit()
    {
        if (_thread != null)
        {
            try
            {
                // Asks the looper to end and returns without waiting for the thread.
                _thread.quit();
            }
            catch (Throwable ignore) {}

            _thread = null;
            _handler = null;
        }
    }

    @Override
    public Scheduler getHandler()
    {
        if (_thread != null)
        {
            if (_handler == null)
            {
                try
                {
                    Handler h = new Handler(_thread.getLooper());
                    _handler = new HandlerDispatcher(h);
                }
                catch (Throwable ignore) {}
            }
            return _handler;
        }
        // Null before start and after stop or quit.
        return null;
    }

    private HandlerThread _thread;
    private Scheduler _handler;
}
