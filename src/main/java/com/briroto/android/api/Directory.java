/*
 * A Container of Account objects. It supports lookup by key, add and remove, index and count
 * queries, a fullness check, and a collection of Settings3 channels.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

import java.util.Enumeration;

/**
     * @see com.briroto.android.api.ApiFactory#newPair
     */
public interface Directory extends Container {
	Collection2<Account> getParticipants();

	Participant2 findOrCreate(String key, boolean type);

	Settings3 findByName(String key);

	boolean addItem(Account slot);

	Collection2<Settings3> getChannels();

	Account findById(String key);

	boolean removeItem(Account slot);

	int indexOf(Account slot);

	boolean remove();

	int lastIndexOf(Account slot);

	/**
	 * Returns a java.util.Enumeration, so callers loop with hasMoreElements and nextElement rather
	 * than an Iterator.
	 */
	Enumeration<Account> enumerate();

	int countOf(Account slot);

	boolean isFull();
}
