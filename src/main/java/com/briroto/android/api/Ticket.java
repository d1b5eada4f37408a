/*
 * Declares the central ticket entity, which is also a Container. It has open, pending, active,
 * done, complete, expired and closed flags, start, expire, create and update times, and links to a
 * parent and next Ticket, an Arrival, an Alert, a Destination and several Progress tracks. Invites
 * are reached by index, id or name, and RosterEntry and Node data sit under a long id paired with
 * a string key.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Dictionary;
import com.briroto.android.core.Entity;
import com.briroto.android.core.Node;

import java.util.Enumeration;

public interface Ticket extends Entity, Container
{
	Ticket getParent();
	boolean isShared();
	String getMessageText();
	String getNotes();
	boolean isTemporary();
	Enumeration<Long> getKeys();
	boolean isClosed();
	boolean isLocked();
	Ticket getNext();
	/**
	 * Node values here are keyed by a long info value and an account string, as in addNode;
	 * setProperty and getProperty use a similar long and string pair.
	 */
	Node getNode(long info, String account);
	Invite getInvite(int index);
	Invite getInvite(String id);
	String getKey();
	void setProgress(Progress meta);
	void setNode(String key, Node record);
	void setOpen(boolean open);
	boolean addDestination(int index, String name, Destination location);
	boolean addNode(long info, String account, Node value);
	boolean hasInvite(Invite invite);
	boolean matches(String userId, String deviceId);
	boolean isAllowed(boolean firstParty, boolean isSelf);
	RosterEntry getEntry(long id, String key);
	Invite findInvite(String name);
	boolean isDirty();
	boolean isValidIndex(int index);
	boolean removeInvite(Invite invite);
	void setName(String name);
	boolean isEmpty();
	boolean containsInvite(Invite invite);
	void setStartTime(long startTime);
	void setDestination(String name);
	boolean isComplete();
	Node getNode();
	void setExpireTime(long timestamp);
	Dictionary<String, RosterEntry> getEntries(long visibility);
	boolean isOpen();
	String getId();
	String getName();
	int getState();

	NamedItem getNamedItem();

	Arrival getArrival();
	boolean isPending();
	boolean isDone();
	Collection2<Invite> getInvites();
	int getCount();
	long getStartTime();
	long getExpireTime();
	String getDestination();
	Destination getTarget();
	Progress getProgress();
	long getUpdateTime();
	Progress getShare();
	Alert getAlert();
	boolean isLocal();

	boolean isActive();
	boolean isMine();
	boolean isExpired();
	boolean isCompleted();
	boolean expire();
	boolean addInvite(Invite invite);
	void setProperty(long id, String key, Node value);
	Node getProperty(long id, String key);
	String getCode();
	int getDuration();
	String getMessage();
	Progress getTrack();
	long getNextToken();
	long getCreateTime();
	Ticket cloneTicket();
}
