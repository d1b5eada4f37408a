/*
 * Declares a shared item with an id, label, type, url and code, a LatLng owner and an Address.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.LatLng;

public interface Share extends Identity
{
    String getId();
    LatLng getOwner();
    Address getAddress();
    String getUrl();
    String getCode();
    String getLabel();
    String getType();
}
