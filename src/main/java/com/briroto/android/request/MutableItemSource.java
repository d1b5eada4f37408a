package com.briroto.android.request;

import com.briroto.android.hal.VectorList;

/**
 * Item source whose contents can be appended, inserted at a position, or removed.
 */
public interface MutableItemSource extends ItemSource {

    /**
     * Adds a set of new items.
     * @param items The items to be added.
     */
    public void addItems(VectorList<Contact> items);

    /**
     * Inserts a set of new items.
     * @param items The items to be inserted.
     * @param ahead Insertion position.
     */
    public void insertItems(VectorList<Contact> items, int ahead);

    /**
     * Removes items.
     */
    public void remove();
}
