/*
 * Identity holding Destination entries: setLimit takes an integer limit, entries arrive as Briroto
 * or Destination items or from a ContextHolder path, and hasItem, getEntries, refresh and clearAll
 * query or reset them.
 */
package com.briroto.android.request;

import com.briroto.android.api.Destination;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.hal.ContextHolder;

public interface MemberList extends Identity {
    public void setLimit(int limit);

    public void addEntry(Briroto entry);

    public void addMemberItem(Destination item);

    public void loadFrom(ContextHolder context, String path);

    public boolean hasItem(Destination item);

    public Collection2<Destination> getEntries();

    public void refresh();

    public void clearAll();
}
