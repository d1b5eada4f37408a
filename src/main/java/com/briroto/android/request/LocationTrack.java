/*
 * Keeps an ordered list of location records and works out a path distance from them. Records come
 * in three ways: appended directly, added through a time-ordered filter that rejects records older
 * than the last one it accepted, or read back from a node's "locs" child. Records are trimmed from
 * the front once they are old enough. The summed point-to-point distance is stored as the track's
 * state value. A second list, the snapshot, is taken over by reference from another track when its
 * records are merged in.
 */
package com.briroto.android.request;

import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.core.Collection2;
import com.briroto.android.api.Progress;
import com.briroto.android.hal.ListImpl;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

class LocationTrack implements RecordList
{
    public static final int NONE    = 0;

    private ListImpl<Location> locations;
    /**
     * Time of the last record accepted by matches; it starts at 0. addRecord and readLocations
     * leave it untouched.
     */
    private long lastTime;
    /**
     * Stays null until addWithId or removeRecords sets it.
     */
    private ListImpl<Location> snapshot;
    /**
     * Holds either the truncated sum from reset or whatever setCount last stored; getState returns
     * it.
     */
    private int distance;
    private int maxSize;

    /**
     * Default constructor that creates empty track.
     */
    public LocationTrack() {
        locations = new ListImpl<Location>();
        lastTime = 0;
        snapshot = null;
        distance = 0;
        maxSize = 0;
    }

    /**
     * Standard constructor that creates empty track.
     *
     * @param    maxSize    value returned by getSize()
     */
    public LocationTrack(int maxSize) {
        this.locations = new ListImpl<Location>();
        this.lastTime = 0;
        this.snapshot = null;
        this.distance = 0;
        this.maxSize = maxSize;
    }

    //--------------------------------------------------------------------------
    // Interface: RecordList
    //--------------------------------------------------------------------------

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Collection2<Location> getLocations() {
        return locations;
    }

    @Override
    public Collection2<Location> getSnapshot() {
        return snapshot;
    }

    @Override
    public int getState() {
        return distance;
    }

    @Override
    public void addRecord(Location location) {
        locations.addLast(location);
    }

    @Override
    public boolean matches(Location location, long timeStamp) {
        boolean result;
        // A record is accepted only if timeStamp is positive and the record is not earlier than
        // lastTime; equal times pass. With lastTime 100, a record at 100 is appended and one at 99
        // is dropped.
        if ((timeStamp > 0) && (location.getTime() >= lastTime)) {
            lastTime = location.getTime();
            locations.addLast(location);
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    @Override
    public void addWithId(Progress location, long timeStamp) {
        // The other Progress must be a LocationTrack or the cast throws. Its list is kept as the
        // snapshot by reference, and each of its records then goes through matches, so nothing is
        // added when timeStamp is 0 or less.
        snapshot = ((LocationTrack) location).locations;
        Enumeration<Location> e = snapshot.elements();
        while (e.hasMoreElements()) {
            matches(e.nextElement(), timeStamp);
        }
    }

    @Override
    public boolean checkRange(long currentTime, boolean singleViewer, long maxTimeDiffMs) {
        boolean result = false;

        // Drops leading records that are old enough; a record newer than currentTime stops the loop.
        while (!locations.isEmpty()) {
            long locationTime = locations.getFirst().getTime();
            // A record newer than currentTime gets -1, which is below every threshold of 0 or
            // more. With maxTimeDiffMs 5000 and currentTime 10000, a first record at 4000 (diff
            // 6000) is removed and one at 6000 (diff 4000) ends the loop. In single-viewer mode
            // the threshold is 0, so every record at or before currentTime goes.
            long timeDiff = currentTime >= locationTime ? currentTime - locationTime : -1;
            if (timeDiff >= (singleViewer ? 0 : maxTimeDiffMs)) {
                locations.removeFirst();
                result = true;
            } else {
                break;
            }
        }
        return result;
    }

    @Override
    public ListImpl<Location> getRecords() {
        return locations;
    }

    @Override
    public ListImpl<Location> getPending() {
        return snapshot;
    }

    @Override
    public void setRecords(ListImpl<Location> locations) {
        // Replaces the list reference; getLocations and getRecords hand out this same live list.
        this.locations = locations;
    }

    @Override
    public void removeRecords(ListImpl<Location> pending) {
        this.snapshot = pending;
    }

    @Override
    public void setLevel(int size) {
        this.maxSize = size;
    }

    @Override
    public int getSize() {
        return maxSize;
    }

    @Override
    public void setCount(int distance) {
        this.distance = distance;
    }

    @Override
    public void reset() {
        // With fewer than two records the stored distance is left as it was. Otherwise the
        // distanceTo values of consecutive pairs are summed as a float and truncated to int.
        if (locations.size() >= 2) {
            float distance = 0;
            Enumeration<Location> e = locations.elements();
            Location previous = e.nextElement();
            while (e.hasMoreElements()) {
                Location next = e.nextElement();
                distance += next.distanceTo(previous);
                previous = next;
            }
            this.distance = (int)distance;
        }
    }

    @Override
    public void writeLocations(Node destination, int mask) {
        Node locsNode = new Variant(1);

        Enumeration<Location> e = locations.elements();
        while (e.hasMoreElements()) {
            // Every record must be a LocationSource or the cast throws.
            LocationSource location = (LocationSource) e.nextElement();
            Variant locationNode = new Variant(2);
            location.writeTo(locationNode, mask);
            locsNode.add(locationNode);
        }

        destination.put(StringUtil.staticString("locs"), locsNode);
    }

    @Override
    public void readLocations(Node source) {
        Node locsNode = source.get(StringUtil.staticString("locs"));
        // A missing "locs" child leaves the track unchanged. Read records are appended after any
        // existing ones.
        if (locsNode != null) {
            int size = locsNode.size();
            for (int i = 0; i < size; ++i) {
                Node locationNode = locsNode.get(i);
                LocationSource location = new GeoLocation();
                location.readFrom(locationNode);
                locations.addLast(location);
            }
        }
    }
}
