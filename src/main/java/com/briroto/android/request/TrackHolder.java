/*
 * Exposes a ProgressEditor over a single LocationTrack that it creates itself. Every edit is
 * forwarded to the track. getProgress returns that same track, so changes made here show up there.
 */
package com.briroto.android.request;

import com.briroto.android.core.Location;
import com.briroto.android.core.Time;
import com.briroto.android.api.Progress;
import com.briroto.android.api.ProgressEditor;

class TrackHolder implements ProgressEditor
{
    //--------------------------------------------------------------------------
    // Interface: ProgressEditor
    //--------------------------------------------------------------------------

    @Override
    public void add(Location location) {
        track.addRecord(location);
    }

    @Override
    public void setMaxSize(int val) {
        // The value is stored by setLevel and read back by getSize.
        track.setLevel(val);
    }

    @Override
    public void setDistance(int distance) {
        // Distance, count and state all end up in the same field through setCount, so the last
        // call wins.
        track.setCount(distance);
    }

    @Override
    public void setCount(int count) {
        track.setCount(count);
    }

    @Override
    public void setState(int state) {
        // The track's state is the value its setCount stores (getState() returns it).
        track.setCount(state);
    }

    @Override
    public void setStartTime(Time time) {
        startTime = time;
    }

    @Override
    public void clear() {
        // reset recomputes the distance when there are two or more records; the records themselves
        // are kept.
        track.reset();
    }

    //--------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------

    public TrackHolder() {
        track = new LocationTrack();
    }

    @Override
    public Progress getProgress() {
        return track;
    }

    //--------------------------------------------------------------------------
    // Private Data
    //--------------------------------------------------------------------------

    private RecordList track;
    private Time startTime;
}
