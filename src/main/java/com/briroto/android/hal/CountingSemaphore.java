/*
 * Wraps a Semaphore that starts with zero permits, so each acquire blocks until release has added
 * at least one, and release(count) adds count permits at once.
 */
package com.briroto.android.hal;

import java.util.concurrent.Semaphore;

class CountingSemaphore implements Counter
{
    private Semaphore semaphore = new Semaphore(0);

    public CountingSemaphore()
    {
    }

    @Override
    public void acquire()
    {
        try
        {
            semaphore.acquire();
        }
        catch (InterruptedException ignore)
        {
        }
    }

    @Override
    public void release(int count)
    {
        semaphore.release(count);
    }
}
