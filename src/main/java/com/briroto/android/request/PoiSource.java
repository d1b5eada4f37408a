/*
 * Contract for a POI source that can be refresh, take a GogoListener, and say whether it holds a
 * given id.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface PoiSource extends Identity
{
    void refresh();

    void addListener(GogoListener inviteListener);

    boolean hasPoi(String id);

}
