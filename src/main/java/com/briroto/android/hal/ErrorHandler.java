package com.briroto.android.hal;

/**
 * Base of a crash reporter: once created it is the default handler of uncaught exceptions. Each
 * one is described with its stack trace to onError, then handed on to the handler installed
 * before.
 */
public abstract class ErrorHandler implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler previous;

    protected ErrorHandler()
    {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract void onError(String value);

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        StringBuilder sb = new StringBuilder();
        PlatformIo.describeThrowable(ex, sb);
        onError(sb.toString());
        if (null != previous)
        {
            previous.uncaughtException(thread, ex);
        }
    }
}
