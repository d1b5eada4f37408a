/*
 * A Container that is also a Peer. It adds online and self flags, two Status2 records, a Clock
 * record, and two long times.
 */
package com.briroto.android.api;

public interface Participant2 extends Container, Peer {
	boolean isOnline();

	Peer getPeer();

	String remove();

	Status2 getStatusRecord();

	Status2 getLastStatus();

	Clock getLocationRecord();

	long getLastSeen();

	long getJoinedAt();

	boolean isSelf();
}
