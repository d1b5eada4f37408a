package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * What an ActionSink checks and resolves an identity for.
 */
public interface ActionTarget extends Identity, com.briroto.android.api.Request
{
}
