/*
 * Declares a container that adds, removes and lists Item objects.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface ItemList extends Container
{
	Collection2<Item> getItems();
	void addItem(Item item);
	void removeItem(Item item);
}
