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
	 * Returns the level the controller tracks, or -1 while it is unknown.
	 * @return Current level.
	 */
	int getLevel();

	/** -------------------------------------------------------------------------------------------
	 * Indicates if the tracked source is plugged in.
	 * @return True if plugged, false otherwise.
	 */
	boolean isPlugged();
	
	/** -------------------------------------------------------------------------------------------
	 * Indicates if the tracked source is present.
	 * @return True if available, false otherwise.
	 */
	boolean isAvailable();

	/** -------------------------------------------------------------------------------------------
	 * Pauses controller and releases all resources.
	 */
	void pause();

	/** -------------------------------------------------------------------------------------------
	 * Resumes controller and acquires all necessary resources.
	 */
	void resume();
}
