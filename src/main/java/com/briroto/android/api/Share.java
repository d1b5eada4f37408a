package com.briroto.android.api;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;

/**
 * A share has two kind accessors: getKind returns a ShareType and getType returns a String.
 */
public interface Share extends Identity
{
    String getId();
    Location getOwner();
    ShareType getKind();
    String getUrl();
    String getCode();
    String getLabel();
    String getType();
}
