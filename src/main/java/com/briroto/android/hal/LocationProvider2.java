package com.briroto.android.hal;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;
import com.briroto.android.request.Session;

/**
 * Location source: start() prepares it, requestUpdates() begins delivery through the given
 * scheduler, and stop() blocks further requests.
 */
public interface LocationProvider2 extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Implementation of this method should initialize any structures and references for providing
	 * location to the engine. 
	 */
	void start();

	/** -------------------------------------------------------------------------------------------
	 * Implementation should start providing location updates.
	 */
	void requestUpdates(Timer2 t, Scheduler scheduler);
	
	/** -------------------------------------------------------------------------------------------
	 * May be called to safely stop providing location updates. Can be called multiple times.
	 * Implementation should make sure that requesting location updates becomes blocked.
	 */
	void stop();
	
	/** -------------------------------------------------------------------------------------------
	 * Returns the list of updates.
	 */
	VectorList<Session> getUpdates();
}
