package com.briroto.android.api;

/**
 * A member's identity: the address it is reached at and the name it shows.
 */
public interface Identity
{
    String getAddress();

    String getDisplayName();
}
