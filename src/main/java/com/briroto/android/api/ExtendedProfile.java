/*
 * A Profile2 that adds one extra string; ApiFactory.newSimpleProfile builds one from a single
 * string.
 */
package com.briroto.android.api;

public interface ExtendedProfile extends Profile2 {
    String getExtra();
}
