package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The context that ParticipantSink, PointSink and PointListSink are given with setContext.
 */
public interface BrirotoContext extends Identity
{
}
