package com.briroto.android.hal;

import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;
import com.briroto.android.request.Contact;

/**
 * Location engine with its own enable switch and listener registries, whose updates are returned
 * as contacts.
 */
public interface LocationEngine extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Implementation of this method should initialize any structures and references for providing
	 * location to the engine. 
	 */
	void start();

	/** -------------------------------------------------------------------------------------------
	 * Implementation should start providing location updates.
	 * @param listener Registry to be serviced by this engine.
	 * @param scheduler Scheduler to deliver updates on.
	 */
	void addListener(ListenerRegistry listener, Scheduler scheduler);
	
	/** -------------------------------------------------------------------------------------------
	 * Sets the status of this engine to be enabled or disabled.
	 */
	void setEnabled(boolean enabled);
	
	/** -------------------------------------------------------------------------------------------
	 * May be called to safely stop providing location updates. Can be called multiple times.
	 * Implementation should make sure that requesting location updates becomes blocked.
	 */
	void stop();
	
	/** -------------------------------------------------------------------------------------------
	 * Returns the list of updates.
	 */
	VectorList<Contact> getUpdates();
	
	/**
	 * Looks up the ContactInfo tied to a request id.
	 */
	ContactInfo getRequest(long requestId);
}
