/*
 * Model and Progress over a list of Location records: records are added one at a time or with an
 * id, set or removed as a ListImpl batch, read back as the full list, the pending list, a
 * Collection2 of locations or a snapshot, and written to or read from a Node under an integer
 * mask, with checkRange and matches testing ids and times.
 */
package com.briroto.android.request;

import com.briroto.android.api.Progress;
import com.briroto.android.core.Location;
import com.briroto.android.core.Model;
import com.briroto.android.hal.ListImpl;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;

public interface RecordList extends Model, Progress {
    public void setLevel(int level);

    public void addWithId(Progress ticket, long id);

    public void addRecord(Location record);

    public void setRecords(ListImpl<Location> records);

    public void setCount(int count);

    public ListImpl<Location> getRecords();

    public ListImpl<Location> getPending();

    public boolean checkRange(long update_id, boolean include_duplicates, long start_time);

    public boolean matches(Location record, long end_time);

    public int getSize();

    public void reset();

    public void removeRecords(ListImpl<Location> records);

    Collection2<Location> getLocations();

    Collection2<Location> getSnapshot();

    void writeLocations(Node destination, int mask);

    void readLocations(Node source);
}
