package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * Media of a share; request.MediaSink is its writable form.
 */
public interface Media extends Identity
{
}
