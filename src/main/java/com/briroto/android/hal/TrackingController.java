package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Lifecycle of a controller: start, pause and resume, and stop, with state reported through a
 * StateListener.
 */
public interface TrackingController extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Starts a controller.
	 */
	void start();

	/** -------------------------------------------------------------------------------------------
	 * Sets a listener to receive events.
	 * @param listener Listener to receive state changes.
	 */
	void setListener(StateListener listener);

	/** -------------------------------------------------------------------------------------------
	 * Stops a controller and all its dependants.
	 */
	void stop();

	/** -------------------------------------------------------------------------------------------
	 * Returns a combination of flags representing controller's state.
	 * @return Combination of state flags.
	 */
	int getState();

	/** -------------------------------------------------------------------------------------------
	 * Indicates if this controller is currently processing something.
	 * @return True if controller is active, false otherwise.
	 */
	boolean isActive();
	
	/** -------------------------------------------------------------------------------------------
	 * Indicates if this controller is currently paused.
	 * @return True if controller is paused, false otherwise.
	 */
	boolean isPaused();

	/** -------------------------------------------------------------------------------------------
	 * Pauses controller and releases all resources.
	 */
	void pause();

	/** -------------------------------------------------------------------------------------------
	 * Resumes controller and acquires all necessary resources.
	 */
	void resume();
}
