package com.briroto.android.hal;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;

/**
 * Thread owner for event dispatch; stop() waits and quit() only asks the thread to end.
 */
public interface EventThreadHost extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Starts the thread of this manager.
	 */
	void start();

	/** -------------------------------------------------------------------------------------------
	 * Waits for the thread of this manager to die, like the Java Thread.join() function.
	 */
	void stop();

	/** -------------------------------------------------------------------------------------------
	 * Requests the thread of this manager to quit.
	 */
	void quit();
	
	/** -------------------------------------------------------------------------------------------
	 * Returns the handler of this event thread manager. If the handler is not available, it will be
	 * created first.
	 * @return Handler for the thread in this manager.
	 */
	Scheduler getHandler();
}
