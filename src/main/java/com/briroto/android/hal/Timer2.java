package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Timer that holds a LocationProvider2 as its task.
 */
public interface Timer2 extends Identity
{
    /** ---------------------------------------------------------------------------------------------
     * Returns the time of this timer.
     */
    long getTime();

    /** ---------------------------------------------------------------------------------------------
     * Sets the task of this timer.
     */
    void setTask(LocationProvider2 task);

    /** ---------------------------------------------------------------------------------------------
     * Returns the elapsed time of this timer.
     */
    long getElapsed();
}
