package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Callback interface to be notified about StateController events.
 */
public interface StateListener extends Identity
{
    /** -------------------------------------------------------------------------------------------
     * Called when controller's state changes.
     * @param state Current state of the controller.
     */
	void onStateChanged(int state, boolean isActive, boolean isPaused);

    /** -------------------------------------------------------------------------------------------
     * Called when controller has finished its operations.
     */
	void onFinished();
}
