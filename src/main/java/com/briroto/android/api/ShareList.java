/*
 * Declares a container of Share objects looked up by string id, with add, remove, listing, and
 * replacement of one share by another.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface ShareList extends Container
{
    Share getShare(String id);
    void addShare(Share share);
    void replace(Share old, Share updated);
    boolean isEmpty();
    Collection2<Share> getShares();
    void removeShare(Share share);
}
