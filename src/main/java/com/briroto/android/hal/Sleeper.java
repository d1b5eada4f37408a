package com.briroto.android.hal;

/**
 * Blocks the calling thread for a while.
 */
public class Sleeper
{
    /**
     * Sleeps for the given milliseconds; an interrupt ends the sleep early and is kept.
     */
    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }
    }
}
