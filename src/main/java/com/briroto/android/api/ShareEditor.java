/*
 * Fills in the Share returned by getShare; setOwner takes a Location, although Share.getOwner
 * returns a LatLng.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

public interface ShareEditor extends Identity
{
    Share getShare();

    void setOwner(Location location);
    void setKind(String type);
    void setId(String id);
    void setUrl(String url);
    void setCode(String code);
    void setLabel(String label);
}
