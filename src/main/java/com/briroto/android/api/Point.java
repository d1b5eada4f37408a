package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A point of a track; request.PointSink is its writable form.
 */
public interface Point extends Identity
{
}
