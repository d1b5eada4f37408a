package com.briroto.android.hal;

/**
 * Wall-clock time in milliseconds since the epoch, under the three names callers use.
 */
public final class Clock
{
    private Clock()
    {
    }

    public static long now()
    {
        return System.currentTimeMillis();
    }

    public static long currentTime()
    {
        return now();
    }

    public static long getTime()
    {
        return now();
    }
}
