package com.briroto.android.hal;

import android.app.Application;

/**
 * The process the session runs in: mode 1 is the app's main process, mode 2 a separate process
 * (a process name with a ':' suffix, such as a service declared with android:process).
 */
public final class ProcessInfo
{
    private ProcessInfo()
    {
    }

    public static int getMode()
    {
        String name = getLogTarget();
        return ((null == name) || (name.indexOf(':') < 0)) ? 1 : 2;
    }

    /**
     * The process name, which the log tag describes.
     */
    public static String getLogTarget()
    {
        return Application.getProcessName();
    }
}
