package com.briroto.android.api;

import com.briroto.android.core.Collection2;

/**
     * An interface for objects that hold a collection of ActiveItem.
     *
     * @see ActiveItem
     */
public interface ItemCollection extends Container {
	/**
	 * Returns the held items; findItem looks up an item by its Invite.
	 */
	Collection2<ActiveItem> getItems();

	boolean findItem(Invite ticket);

	/**
	 * The boolean results report whether the collection changed or held the item.
	 */
	boolean addItem(ActiveItem item);

	boolean removeItem(ActiveItem item);

	boolean contains(ActiveItem item);
}
