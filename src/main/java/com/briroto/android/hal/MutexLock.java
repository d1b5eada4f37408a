/*
 * Exposes a ReentrantLock, so the owning thread may lock again and must unlock once per lock.
 */
package com.briroto.android.hal;

import java.util.concurrent.locks.ReentrantLock;

class MutexLock implements Lifecycle
{
    private ReentrantLock lock = new ReentrantLock();

    public MutexLock()
    {
    }

    @Override
    public void lock()
    {
        lock.lock();
    }

    @Override
    public void unlock()
    {
        lock.unlock();
    }
}
