package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.core.Collection2;

/**
 * Read access to a set of contacts.
 */
public interface ItemSource extends Container {

    /**
     * Returns collection of current items.
     * @return Collection of current items.
     */
    public Collection2<Contact> getItems();

    /**
     * Returns count of current items.
     * @return Size of collection.
     */
    public int getCount();
}
