package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * An item a QueueSink holds, adds, replaces and delays.
 */
public interface QueueItem extends Identity
{
}
