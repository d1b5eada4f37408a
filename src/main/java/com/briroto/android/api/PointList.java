package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A list of points; request.PointListSink is its writable form.
 */
public interface PointList extends Identity
{
}
