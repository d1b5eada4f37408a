/*
 * Declares a container of Group objects with lookups by id and by position, sort and activity
 * flags, enumeration, and removal by id.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

import java.util.Enumeration;

public interface GroupList extends Container
{
	/**
	 * Both indexOf and getPosition take a Group object; indexOfId takes its string id instead.
	 */
	int indexOf(Group group);
	void setSorted(boolean sorted);
	boolean isSorted();
	boolean containsId(String aliasId);
	int getPosition(Group group);
	int indexOfId(String id);
	Collection2<Group> getItems();
	Group getGroup(String group);
	boolean hasGroups();
	boolean contains(Group group);
	Group removeGroup(String id);
	Enumeration<Group> iterator();
	void clearAll();
	boolean isEmpty();
	boolean hasActivity();
}
