/*
 * Schedules PairCallback objects now or after a delay, and reports whether it is running.
 */
package com.briroto.android.hal;

import com.briroto.android.core.Identity;

public interface Scheduler2 extends Identity
{
    void schedule(PairCallback id);

    void scheduleDelayed(PairCallback id, long delay);

    boolean isRunning();
}
