/*
 * Describes a Container that groups Participant2, Message3 and Profile2 objects and Status2
 * entries, and exposes an owner, a Channel, start and end times as longs, and live, closed and
 * public flags. Members are added, looked up by a string and removed through paired methods.
 * Profile add and remove return nothing, while the message, participant and status versions return
 * a boolean.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface Account extends Container {
	String getName();

	Participant2 getEntryByKey(String title);

	boolean addMessage(Message3 participant);

	boolean addParticipant(Participant2 participant);

	void addProfile(Profile2 profile);

	boolean addStatus(Status2 status);

	String getId();

	Participant2 findParticipant(String title);

	boolean removeMessage(Message3 participant);

	void removeProfile(Profile2 profile);

	boolean removeStatus(Status2 status);
	boolean clearStatus();

	String remove();

	Message3 findMessage(String title);

	boolean hasMessage(Message3 participant);

	boolean hasStatus(Status2 status);

	int size();

	Profile2 findProfile(String title);

	boolean containsStatus(Status2 status);

	Participant2 getOwner();

	boolean hasKey(String title);

	Collection2<Participant2> getParticipants();

	Collection2<Message3> getMessages();

	Collection2<Profile2> getProfiles();

	Channel getChannel();

	long getStartTime();

	long getEndTime();

	boolean isLive();

	boolean isClosed();

	boolean isPublic();
}
