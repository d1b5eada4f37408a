package com.briroto.android.api;

import com.briroto.android.core.Collection2;

/**
 * A url broken down into its components, as ParsedUrl.parse returns it and the transports fetch
 * it (the server request is request.Request).
 */
public interface Request
{
    String getUrl();

    String getScheme();

    String getAuthority();

    String getUser();

    String getPassword();

    String getFragment();

    String getQuery();

    Collection2<String> getPath();
}
