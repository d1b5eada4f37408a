package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The configuration; request.ConfigSink is its writable form.
 */
public interface Config extends Identity
{
}
