/*
 * Declares a container of Location2 entries keyed by string id. An entry is added from a Node with
 * a removesOnLogout flag, then updated, replaced, fetched or removed by the same id. The container
 * also finds a Node by key and value and counts contacts.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;

public interface Contacts extends Container
{
	int countContacts(boolean withEmails);
	Node findNode(String key, String value);
	Container createContainer(String prefix, Node settings);
	Location2 getLocation(String id);
	Location2 addLocation(String id, Node node, boolean removesOnLogout);
	void setNode(String id, String key, Node value);
	boolean isEmpty();
	boolean hasInvite(Invite invite);
	Collection2<Location2> getLocations();
	Location2 removeLocation(String id);
	Location2 updateLocation(String id, Node record);
	Location2 replaceLocation(String id, Node record);
	boolean isLoaded();
}
