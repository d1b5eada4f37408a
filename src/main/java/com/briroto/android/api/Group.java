/*
 * Declares a named group container with an id and a size. It holds members, listed in full, only
 * connected, or found one by token, along with its invites and a Sender, and offers refresh and
 * sync calls.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface Group extends Container
{
	Collection2<Member> getMembers(boolean onlyConnected);
	Member getMember(String token);
	String getName();
	void setSender(String token, Sender sender);
	boolean acceptInvite(Invite invite, String name);
	int getSize();
	String getId();
	Sender getSender();
	Collection2<Member> getAllMembers();
	Collection2<Invite> getInvites();
	void refresh();
	void sync();
}
