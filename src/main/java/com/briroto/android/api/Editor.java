/*
 * The writing side for a slot, made by ApiFactory.newSlot: it takes a key, a Ticket point and a
 * Participant2, and reports the current Status2.
 */
package com.briroto.android.api;

/**
     * @see com.briroto.android.api.ApiFactory#newSlot
     */
public interface Editor extends com.briroto.android.core.Identity {
	Status2 getCurrentStatus();

	void setKey(String key);

	void setPoint(Ticket point);

	void setParticipant(Participant2 participant);
}
