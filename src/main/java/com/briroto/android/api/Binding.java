/*
 * Pairs a Participant2 with a Status2 under the shared Identity type.
 */
package com.briroto.android.api;

public interface Binding extends com.briroto.android.core.Identity {
	Participant2 getParticipant();

	Status2 getStatus();
}
