/*
 * Routes error text to the log, to an "err" file and to one optional listener, but only after init
 * has created the single instance while Logger2 is enabled. setListener and clearListener change
 * that listener under a static mutex. Both do nothing before init, or when init did not create the
 * instance. onError blocks re-entry, so an error raised while a report is in progress is dropped
 * instead of recursing.
 */
package com.briroto.android.request;

import com.briroto.android.hal.ErrorHandler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Lifecycle;
import com.briroto.android.hal.StringUtil;

@SuppressWarnings("HardCodedStringLiteral")
class CrashReporter extends ErrorHandler
{
    /**
     * Creates the instance at most once. If logging is off at the first call, a later call made
     * after logging is enabled can still create it.
     */
    public static void init()
    {
        if (null == _instance)
        {
            if (Logger2.isEnabled())
            {
                _instance = new CrashReporter();
            }
        }
    }

    /**
     * Keeps the first listener: while one is set, later calls are ignored until clearListener
     * removes it.
     */
    public static void setListener(ErrorSink listener)
    {
        if (null == _instance)
            return;

        _mutex.lock();
        try
        {
            if (null == _instance._listener)
            {
                _instance._listener = listener;
            }
        }
        catch (Exception ex)
        {
            Logger2.logException(ex, false);
        }
        _mutex.unlock();
    }

    /**
     * Clears the listener only when the same object is passed, so a caller holding an older
     * listener cannot remove a newer one.
     */
    public static void clearListener(ErrorSink listener)
    {
        if (null == _instance)
            return;

        _mutex.lock();
        try
        {
            if (_instance._listener == listener)
            {
                _instance._listener = null;
            }
        }
        catch (Exception ex)
        {
            Logger2.logException(ex, false);
        }
        _mutex.unlock();
    }

    public CrashReporter()
    {
    }

    @Override
    public void onError(String value)
    {
        // A nested onError call made while a report is in progress returns at once instead of
        // recursing.
        if (_reporting)
            return;

        _reporting = true;

        try
        {
            Logger2.logBlock(value, false);

            Logger2.writeFile(value, StringUtil.literal("err"), true);

            if (null != _listener)
            {
                _listener.report(StringUtil.literal("crash"));
            }
        }
        catch (Exception ex)
        {
            // Failures while reporting are only logged, and _reporting is still reset below so
            // that later errors are reported.
            Logger2.logException(ex, true);
        }

        _reporting = false;
    }

    private static Lifecycle _mutex = HalFactory.createMutex();
    private static CrashReporter _instance;

    private ErrorSink _listener;
    private boolean _reporting = false;
}
