package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * What an ActionSink checks and resolves an identity for.
 */
public interface ActionTarget extends Identity, com.briroto.android.api.Request
{
    /** The URL the target is fetched from. */
    String getUrl();

    /** The URL an HTTP transport connects to. */
    String getEndpoint();
}
